package me.imgbase.imgplay.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.databinding.YouTubeBinding

/**
 * The start guide's video screen: the guide video's player view (a plain stand-in view here, as
 * there is no YouTube app).
 */
class StartGuideVideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<YouTubeBinding>(this, R.layout.activity_start_guide_video)
    }
}
