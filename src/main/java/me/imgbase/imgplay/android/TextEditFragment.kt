/*
 * Edits one TextData on a single screen. The user types into textInput while toolbar buttons
 * switch between the keyboard and panels for color, font and effect, and every change is written
 * into textData and re-rendered with binding.setTextStyle. showEditType is the single switch for
 * the visible panel and selected button: leaving INPUT first hides the keyboard and retries 50 ms
 * later, and each switch reports either the keyboard height or null to onEditTypeChangedListener.
 * KeyboardHelper height reports size fontContainer and force INPUT mode. Done copies the typed
 * text into textData, hands it to the EditableActivity and pops the fragment, after which
 * onDestroyView passes textData to onDoneListener.
 */
package me.imgbase.imgplay.android

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.content.Context
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.crop.EditableActivity
import app.databinding.TextEditFragmentBinding
import app.effect.FontItem
import app.effect.TextData
import keyboard.KeyboardHelper
import me.imgbase.imgplay.android.views.SelectableImageButton
import me.imgbase.imgplay.android.views.TextEffectSelectLayout
import org.jetbrains.anko.AnkoLogger
import prefs.PrefsHelper

class TextEditFragment : Fragment(), AnkoLogger {
    companion object {
        /**
         * These are the argument keys read in onCreateView: the TextData to edit and the EditType
         * to open with.
         */
        private const val KEY_ARGUMENTS_TEXT_DATA = "KEY_ARGUMENTS_TEXT_DATA"
        private const val KEY_ARGUMENTS_EDIT_TYPE = "KEY_ARGUMENTS_EDIT_TYPE"
    }

    /**
     * NONE is the starting state, INPUT opens the keyboard instead of a panel, and ALIGN keeps
     * whatever panel is already shown.
     */
    enum class EditType {
        INPUT, TEXT_COLOR, FONT, EFFECT, ALIGN, NONE
    }

    /**
     * Called from onDestroyView with the final textData, whether or not Done was pressed.
     */
    private var onDoneListener: ((TextData) -> Unit)? = null
    /**
     * Receives the keyboard height when a panel is shown, or null when no panel is active.
     */
    private var onEditTypeChangedListener: ((keyboardHeight: Int?) -> Unit)? = null

    lateinit var binding: TextEditFragmentBinding

    /**
     * The host activity must be an EditableActivity; the lazy cast is first evaluated in
     * saveAndClose.
     */
    private val editableActivityProvider: EditableActivity by lazy {
        this.activity as EditableActivity
    }

    /**
     * This is the floor for keyboardHeight and also the initial height of fontContainer.
     */
    private val bodyHeight by lazy {
        this.resources.getDimension(R.dimen.text_edit_body_height).toInt()
    }

    private val keyboardHelper by lazy {
        KeyboardHelper(this.activity)
    }

    /**
     * Panel and toolbar button currently shown as active; showEditType hides and deselects them
     * before picking new ones.
     */
    private var activePanel: View? = null
    private var selectedButton: SelectableImageButton? = null
    /**
     * Never below bodyHeight once set through setKeyboardHeight.
     */
    private var keyboardHeight = 0
    private var editType: EditType = EditType.NONE
    /**
     * Replaced from the arguments in onCreateView; all handlers then mutate this one object in
     * place.
     */
    private var textData = TextData()

    private val keyboardListener = object : KeyboardHelper.Listener {
        // Each report resizes fontContainer and switches to INPUT. A height under 200 is applied
        // at once, then corrected 300 ms later from how much the root view shrank: a root of 1800
        // before and 1000 after gives 800.
        override fun onKeyboardHeightChanged(height: Int) {
            val fudge = 200
            if (height < fudge) {
                // Keyboard height under 200 is not resolved completely. (Keyboard -> Emoji)
                // Measure it again after a delay.
                val viewHeight = this@TextEditFragment.binding.root.height
                Handler().postDelayed({
                    @Suppress("LocalVariableName")
                    val _keyboardHeight = viewHeight - this@TextEditFragment.binding.root.height
                    this@TextEditFragment.setKeyboardHeight(_keyboardHeight)
                }, 300L)
            }
            this@TextEditFragment.setKeyboardHeight(height)
            this@TextEditFragment.showEditType(EditType.INPUT)
        }

        // Nothing changes on hide; the mode only changes through the toolbar or a new height
        // report.
        override fun onKeyboardHidden() {
        }
    }

    /**
     * Each style handler writes one field of textData and re-renders the binding at once, so the
     * preview tracks every pick.
     */
    private val colorSelectHandler: (Int) -> Unit = {
        this.textData.textColor = it
        this.binding.setTextStyle(textData)
    }

    /**
     * commit writes the font synchronously under pref_key_font, which onCreateView reads back for
     * texts not yet added. The caps filter is refreshed because the new font may turn upper-casing
     * on or off.
     */
    private val fontSelectHandler: (FontItem) -> Unit = {
        @Suppress("LocalVariableName")
        val _sp = PrefsHelper.getDefaultSharedPreferences(this.requireContext())
        @SuppressLint("CommitPrefEdits")
        val editor = _sp.edit()
        editor.putString("pref_key_font", FontItem.serialize(it))
        editor.commit()
        this.textData.font = it
        this.updateCapsFilter()
        this.binding.setTextStyle(textData)
    }

    /**
     * Effect panel callbacks follow the same write-then-render pattern as the color and font
     * handlers.
     */
    private val textEffectListener = object : TextEffectSelectLayout.OnTextEffectChangeListener {
        override fun onStrokeWidthChanged(width: Float) {
            this@TextEditFragment.textData.strokeWidth = width
            this@TextEditFragment.binding.setTextStyle(textData)
        }

        override fun onBackgroundColorChanged(color: Int) {
            this@TextEditFragment.textData.backgroundColor = color
            this@TextEditFragment.binding.setTextStyle(textData)
        }

        override fun onStrokeColorChanged(color: Int) {
            this@TextEditFragment.textData.strokeColor = color
            this@TextEditFragment.binding.setTextStyle(textData)
        }

        override fun onTextOpacityChanged(opacity: Float) {
            this@TextEditFragment.textData.textOpacity = opacity
            this@TextEditFragment.binding.setTextStyle(textData)
        }

        override fun onBackgroundOpacityChanged(opacity: Float) {
            this@TextEditFragment.textData.backgroundOpacity = opacity
            this@TextEditFragment.binding.setTextStyle(textData)
        }
    }

    private fun showEditType(editType: EditType, force: Boolean = false) {
        // A repeat of the current type is ignored unless forced. onCreateView forces its call
        // because editType already holds the argument value.
        if (this.editType == editType && !force) {
            return
        }

        // Leaving INPUT hides the keyboard first and retries the switch, forced, after 50 ms.
        // editType stays INPUT until then, so another click in that window defers again and the
        // last retry wins.
        if (this.editType == EditType.INPUT && !force) {
            this.hideKeyboardDeferred()
            Handler().postDelayed({
                this.showEditType(editType, true)
            }, 50L)
            return
        }

        this.editType = editType

        // Reset Active Panel and Button
        if (editType != EditType.ALIGN) {
            // Runs for every type but ALIGN, which keeps the previous panel visible and its button
            // selected.
            this.activePanel?.visibility = View.GONE
            this.activePanel = null
            this.selectedButton?.isSelected = false
            this.selectedButton = null
        }

        // Editable is true for TEXT_COLOR, FONT, EFFECT and NONE. executePendingBindings applies
        // it immediately instead of on the next frame, before the panel visibility changes below.
        this.binding.setEditable(editType != EditType.INPUT && editType != EditType.ALIGN)
        this.binding.executePendingBindings()
        // INPUT selects the keyboard button but no panel; NONE and ALIGN assign nothing here.
        when (editType) {
            EditType.INPUT -> {
                this.focusEditText()
                this.selectedButton = this.binding.toolbar.keyboardButton
            }
            EditType.TEXT_COLOR -> {
                this.activePanel = this.binding.colorPicker
                this.selectedButton = this.binding.toolbar.colorButton
            }
            EditType.FONT -> {
                this.activePanel = this.binding.fontPicker
                this.selectedButton = this.binding.toolbar.fontButton
            }
            EditType.EFFECT -> {
                this.activePanel = this.binding.effectSelector
                this.selectedButton = this.binding.toolbar.effectButton
            }
            else -> {
            }
        }

        this.activePanel?.visibility = View.VISIBLE
        this.selectedButton?.isSelected = true

        // With no panel, as for INPUT or NONE, the listener gets null; otherwise it gets
        // keyboardHeight, which is at least bodyHeight.
        if (this.activePanel == null) {
            this.onEditTypeChangedListener?.invoke(null)
        } else {
            this.onEditTypeChangedListener?.invoke(this.keyboardHeight)
        }
    }

    private fun hideKeyboardDeferred() {
        // Posted to the view's queue so it runs after pending work, and the activity check skips
        // it once the fragment is detached.
        this.binding.textInput.post {
            this.activity?.apply {
                (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(this@TextEditFragment.binding
                                .textInput.windowToken, 0)
                this@TextEditFragment.binding.textInput.clearFocus()
            }
        }

    }

    private fun focusEditText() {
        // Posted so focus is requested after pending layout. The keyboard is shown only if focus
        // succeeded and an activity exists, and the cursor then moves to the end; for example, 5
        // characters put it at index 5.
        this.binding.textInput.post {
            // Request focus
            @Suppress("LocalVariableName")
            val _isSuccess = this@TextEditFragment.binding.textInput.requestFocus()
            if (_isSuccess) {
                // If success to requested focus, show keyboard.
                @Suppress("LocalVariableName")
                val _activity = this@TextEditFragment.activity
                if (_activity != null) {
                    (_activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .showSoftInput(this@TextEditFragment.binding.textInput,
                                    InputMethodManager.SHOW_IMPLICIT)
                    // Reset cursor position
                    @Suppress("LocalVariableName")
                    val _char_length = this@TextEditFragment.binding.textInput.text.length
                    this@TextEditFragment.binding.textInput.setSelection(_char_length)
                }
            }
        }
    }

    private fun commitText() {
        // Cycles the alignment to its next value, re-renders and updates the align button image;
        // the align button calls this.
        this.textData.alignment = this.textData.alignment.next()
        this.binding.setTextStyle(this.textData)
        this.updateAlignLevel()
    }

    private fun saveAndClose() {
        // The typed text is copied first, so the check below uses the input's current content
        // rather than what the focus listener stored.
        this.textData.text = this.binding.textInput.text.toString()
        // Do not save if text is empty.
        val text = this.textData.text
        // Empty text is not added, but the fragment is popped either way. A text already added
        // goes back even when emptied, so that its sticker is removed.
        if (text != "" || this.textData.isAdded()) {
            this.editableActivityProvider.addTextData(this.textData)
        }

        // Remove Fragment
        this.activity
                ?.supportFragmentManager
                ?.popBackStack()
    }

    private fun setKeyboardHeight(height: Int) {
        // keyboardHeight keeps at least bodyHeight, but the container gets the raw height: with
        // bodyHeight 300, a height of 150 stores 300 and sizes the container to 150.
        this.keyboardHeight = Math.max(height, this.bodyHeight)
        // Assigning layoutParams back is what requests a relayout; changing the height field alone
        // would not.
        this.binding.fontContainer.layoutParams.apply {
            this.height = height
            this@TextEditFragment.binding.fontContainer.layoutParams = this
        }
    }

    private fun updateAlignLevel() {
        // The alignment's level becomes the image level of the align button's drawable, so the
        // icon follows each cycle.
        this.binding.toolbar.alignButton?.setImageLevel(this.textData.alignment.level)
    }

    private fun updateCapsFilter() {
        // Apply filter if font has capital property.
        if (this.textData.font.isBold) {
            this.binding.textInput.filters = arrayOf(InputFilter.AllCaps())
            val text = this.binding.textInput.text.toString().uppercase()
            this.textData.text = text
        } else {
            this.binding.textInput.filters = arrayOf()
        }
    }

    fun setOnDoneListener(listener: (TextData) -> Unit) {
        this.onDoneListener = listener
    }

    fun setOnEditTypeChangedListener(listener: (keyboardHeight: Int?) -> Unit) {
        this.onEditTypeChangedListener = listener
    }

    /**
     * Clears the items already in the menu so only the Done action shows, and its custom
     * action-view button calls saveAndClose.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Reset menu.
        menu.clear()

        inflater.inflate(R.menu.menu_text_edit_action_bar, menu)
        @Suppress("LocalVariableName")
        val _v = menu.findItem(R.id.menu_item_done).actionView as FrameLayout
        val action = _v.findViewById<Button>(R.id.button_menu_action)!!
        action.text = getString(R.string.done)
        action.setOnClickListener {
            this.saveAndClose()
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Arguments are read before anything binds to textData, and a missing TextData falls back
        // to a new one.
        val args = this.arguments
        if (args != null) {
            this.textData = args.getParcelable(KEY_ARGUMENTS_TEXT_DATA) ?: TextData()
            this.editType = args.getSerializable(KEY_ARGUMENTS_EDIT_TYPE) as EditType
        }
        // A new text starts in the font chosen last.
        if (!this.textData.isAdded()) {
            // Only a text not yet added takes the last saved font; a text already added keeps its
            // own.
            PrefsHelper.getDefaultSharedPreferences(this.requireContext()).getString("pref_key_font", null)
                    ?.let { this.textData.font = FontItem.parse(it) }
        }

        // setTextStyle follows inflation and the argument and font setup above, so the first
        // render uses the final textData.
        binding = TextEditFragmentBinding.inflate(inflater, container, false)
        binding.setTextStyle(textData)

        // Toolbar Button Event Listener
        binding.toolbar.apply {
            this.keyboardButton.setOnClickListener {
                this@TextEditFragment.showEditType(EditType.INPUT)
            }
            this.colorButton.setOnClickListener {
                this@TextEditFragment.showEditType(EditType.TEXT_COLOR)
            }
            this.fontButton.setOnClickListener {
                this@TextEditFragment.showEditType(EditType.FONT)
            }
            this.effectButton.setOnClickListener {
                this@TextEditFragment.showEditType(EditType.EFFECT)
            }
            // This button changes the alignment directly instead of switching edit type, so no
            // toolbar button selects ALIGN.
            this.alignButton.setOnClickListener {
                this@TextEditFragment.commitText()
            }
        }

        // Color Picker
        binding.colorPicker.setOnSelectColorListener(colorSelectHandler)
        // Each panel is seeded with the current values so its selection matches textData on open.
        binding.colorPicker.setSelectedColor(textData.textColor);

        // Font Selector
        binding.fontPicker.setOnSelectFontListener(fontSelectHandler)
        binding.fontPicker.selectFont(textData.font);

        // Effect Selector
        binding.effectSelector.setOnTextEffectChangeListener(textEffectListener)
        binding.effectSelector.setTextData(textData)

        // Mirror the text input into the outline text.
        binding.textInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.apply { this@TextEditFragment.binding.outlineText.setText(this.toString()) }
            }
        })

        // On focus, the guide text is cleared from textData. On blur, an empty input is stored as
        // the guide text. Either way the binding is re-rendered.
        binding.textInput.setOnFocusChangeListener { view, hasFocus ->
            @Suppress("LocalVariableName")
            val _text: String = this.binding.textInput.text.toString()
            val guideText = getString(R.string.tap_to_edit)
            if (hasFocus) {
                if (_text == guideText) {
                    textData.text = ""
                }
            } else if (!hasFocus) {
                this.textData.text = if (_text == "") {
                    guideText
                } else {
                    _text
                }
            }
            this.binding.setTextStyle(this.textData)
        }

        // Starts height reports, which arrive through keyboardListener until release in
        // onDestroyView.
        this.keyboardHelper
                .setListener(this.keyboardListener)

        // Initial keyboard height.
        this.setKeyboardHeight(this.bodyHeight)

        // Without this, onCreateOptionsMenu is not called and the Done action never appears.
        this.setHasOptionsMenu(true)

        // The align icon and caps filter are synced with the loaded textData before the forced
        // first mode switch.
        updateAlignLevel()
        updateCapsFilter()

        // Update Focus and Keyboard Layout.
        this.showEditType(editType = this.editType, force = true)

        return this.binding.root
    }

    override fun onDestroyView() {
        // Releasing first stops height reports to a view being torn down. onDoneListener then
        // receives textData on every view destruction, not only after Done.
        this.keyboardHelper.release()
        this.onDoneListener?.invoke(textData)
        super.onDestroyView()
    }

}
