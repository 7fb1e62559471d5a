package app.crop

import android.graphics.Rect
import app.effect.BitmapHolder
import app.effect.Clip
import app.effect.TextData

/**
 * The screen that the crop and text tools edit (the editor): its frames and clip, its title, and
 * where a crop or a text goes when a tool is done.
 */
interface EditableActivity {
    val state: Clip
    val frames: ArrayList<BitmapHolder>
    fun setTitleText(title: String)
    fun setSubtitleText(subtitle: String)
    fun cropImage(cropRect: Rect, rotation: Int)
    fun addTextData(text: TextData)
}
