/*
 * Editing screen for a home-screen widget's look: icon size, text size and style, text length and
 * width, item spacing, colours and two on/off options, with a live four-item preview. Every
 * control writes straight into the shared static model
 * WidgetConfigGridActivity.widgetConfigPrefDataModel and then calls drawAllPreviewItems, which
 * repaints the preview only from that model. The reverse path, updateAllViews, copies the model
 * back into every control while flagUpdate is false, so the listeners ignore the change events
 * this causes instead of writing values back into the model. The fragment refreshes its controls
 * in onResume and from the colour dialogs and default button; confirm and cancel are handed to the
 * owning activity's onClick.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

public class WidgetConfigFragmentSecond extends Fragment implements View.OnClickListener, Slider.OnChangeListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, MaterialButtonToggleGroup.OnButtonCheckedListener, AdapterView.OnItemSelectedListener {

    /**
     * Mirrors the model's hideSwitchItem flag; onCheckedChanged stores its state there.
     */
    public androidx.appcompat.widget.SwitchCompat mySwitch;
    /**
     * Mirrors the model's emptyareascallsettings flag through onCheckedChanged.
     */
    public androidx.appcompat.widget.SwitchCompat widgetCallSettings;
    public MaterialButtonToggleGroup toggleGroupBold;
    public MaterialButtonToggleGroup toggleGroupItalic;
    public MaterialButtonToggleGroup toggleGroupUnderline;
    public MaterialButtonToggleGroup toggleGroupSwitch;
    /**
     * Each slider is paired with one edit box below and one model field; onValueChange and
     * onFocusChange keep the pair and the field in step.
     */
    public Slider slider1SizeBitmap;
    public Slider slider2SizeText;
    public Slider slider3MaxSsidLength;
    public Slider slider4SpaceItems;
    public Slider slider5TextWidth;
    /**
     * Numeric edit boxes that commit to the model only when they lose focus, not on every
     * keystroke.
     */
    public EditText iconsizeEditBox;
    public EditText spaceitemsEditBox;
    public EditText textsizeEditBox;
    public EditText textmaxlengthEditBox;
    public EditText textwidthEditBox;
    /**
     * Colour swatches: clicking one opens a picker, and its background shows the colour that is
     * currently stored.
     */
    public TextView textView1;
    public TextView textView2;
    public TextView textView3;
    /**
     * Preview labels that drawAllPreviewItems restyles from the model; they are not user inputs.
     */
    public TextView textSwitch1;
    public TextView textSwitch2;
    public TextView textSwitch3;
    public TextView textSwitch4;
    /**
     * Preview container whose background shows the model's currentPickerColor.
     */
    public GridLayout gridLayout;
    public LinearLayout linearLayout1;
    public LinearLayout linearLayout2;
    public LinearLayout linearLayout3;
    public LinearLayout linearLayout4;
    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;
    public ImageView imageView4;
    public TextView textViewColorBase;
    public TextView textViewColorOff;

    /**
     * Text each edit box held when it gained focus, so it can be put back if the box is left
     * empty. Slots used here: 0 text size, 1 max text length, 2 item spacing, 3 icon size, 4 text
     * width.
     */
    public final String[] previousString = {"", "", "", "", "", ""};

    /**
     * When false, the toggle, switch and spinner listeners drop their events; updateAllViews
     * clears it while it sets the controls from the model.
     */
    public boolean flagUpdate = true;
    /**
     * Set in onCreateView; it can be null, so every use below checks it first.
     */
    public FragmentActivity mainActivity;
    /**
     * Starts null, and updateAllViews checks for that before using it.
     */
    public Spinner spinner = null;

    /**
     * Looks up every control in the inflated layout and makes this fragment the listener for all
     * of them. Runs after onCreateView, which sets mainActivity. Values are not loaded here; that
     * happens in onResume through updateAllViews.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyDebug.Log_d("___FRAGMENT TWO___", "onViewCreated -> " + view.getId() + " - savedInstanceState = " + savedInstanceState);

        // The four dialog-style buttons all go to onClick, which tells them apart by view id.
        view.findViewById(R.id.myalertdialog_helpbutton).setOnClickListener(this);
        view.findViewById(R.id.myalertdialog_defaultbutton).setOnClickListener(this);
        view.findViewById(R.id.myalertdialog_cancelbutton).setOnClickListener(this);
        view.findViewById(R.id.myalertdialog_confirmbutton).setOnClickListener(this);

        slider1SizeBitmap = view.findViewById(R.id.slider1sizebitmap);
        slider2SizeText = view.findViewById(R.id.slider2sizetext);
        slider3MaxSsidLength = view.findViewById(R.id.slider3maxssidlength);
        slider4SpaceItems = view.findViewById(R.id.slider4spaceitems);
        slider5TextWidth = view.findViewById(R.id.slider5textwidth);
        // One shared slider listener; onValueChange tells the sliders apart by their id.
        slider1SizeBitmap.addOnChangeListener(this);
        slider2SizeText.addOnChangeListener(this);
        slider3MaxSsidLength.addOnChangeListener(this);
        slider4SpaceItems.addOnChangeListener(this);
        slider5TextWidth.addOnChangeListener(this);
        iconsizeEditBox = view.findViewById(R.id.widgetsizebitmap);
        spaceitemsEditBox = view.findViewById(R.id.widgetspaceitems);
        textsizeEditBox = view.findViewById(R.id.widgetsizetext);
        textmaxlengthEditBox = view.findViewById(R.id.widgetmaxssidlength);
        textwidthEditBox = view.findViewById(R.id.widgettextwidth);
        // Edit boxes commit on focus loss, so only a focus listener is attached, not a text
        // watcher.
        iconsizeEditBox.setOnFocusChangeListener(this);
        spaceitemsEditBox.setOnFocusChangeListener(this);
        textsizeEditBox.setOnFocusChangeListener(this);
        textmaxlengthEditBox.setOnFocusChangeListener(this);
        textwidthEditBox.setOnFocusChangeListener(this);

        widgetCallSettings = view.findViewById(R.id.switchrunsettings);
        mySwitch = view.findViewById(R.id.hideswitch);
        // Both switches share onCheckedChanged, which tells them apart by id.
        widgetCallSettings.setOnCheckedChangeListener(this);
        mySwitch.setOnCheckedChangeListener(this);

        toggleGroupBold = view.findViewById(R.id.toggleButtonGroup_bold);
        toggleGroupItalic = view.findViewById(R.id.toggleButtonGroup_italic);
        toggleGroupUnderline = view.findViewById(R.id.toggleButtonGroup_underline);
        toggleGroupSwitch = view.findViewById(R.id.toggleButtonGroup_switch);
        // Four single-button toggle groups share onButtonChecked; the group id chooses which model
        // value changes.
        toggleGroupBold.addOnButtonCheckedListener(this);
        toggleGroupItalic.addOnButtonCheckedListener(this);
        toggleGroupUnderline.addOnButtonCheckedListener(this);
        toggleGroupSwitch.addOnButtonCheckedListener(this);

        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        textViewColorBase = view.findViewById(R.id.textViewColorBase);
        textViewColorOff = view.findViewById(R.id.textViewColorOff);
        // The five colour swatches open colour pickers from onClick.
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textViewColorBase.setOnClickListener(this);
        textViewColorOff.setOnClickListener(this);
        // The spinner position is stored as the model's currentSwitchColorMethod.
        spinner = view.findViewById(R.id.grid_spinner_switchcolor);
        spinner.setOnItemSelectedListener(this);

        textSwitch1 = view.findViewById(R.id.textSwitch01);
        textSwitch2 = view.findViewById(R.id.textSwitch02);
        textSwitch3 = view.findViewById(R.id.textSwitch03);
        textSwitch4 = view.findViewById(R.id.textSwitch04);

        gridLayout = view.findViewById(R.id.gridLayout);
        linearLayout1 = view.findViewById(R.id.linearLayoutSwitch01);
        linearLayout2 = view.findViewById(R.id.linearLayoutSwitch02);
        linearLayout3 = view.findViewById(R.id.linearLayoutSwitch03);
        linearLayout4 = view.findViewById(R.id.linearLayoutSwitch04);
        // Images filled by WidgetConfigPreviewFrame.setPreviewIcon inside drawAllPreviewItems.
        imageView1 = view.findViewById(R.id.imageSwitch01);
        imageView2 = view.findViewById(R.id.imageSwitch02);
        imageView3 = view.findViewById(R.id.imageSwitch03);
        imageView4 = view.findViewById(R.id.imageSwitch04);

        MyDebug.Log_d("___FRAGMENT 2___", "additionalReceivers");

        // Each box gets an input filter limited by the given pair of bounds, 0 to 256 here. Text
        // width below uses 512 as its upper bound.
        iconsizeEditBox.setFilters(new InputFilter[]{new Utils.InputFilterMinMax("0", "256")});
        textmaxlengthEditBox.setFilters(new InputFilter[]{new Utils.InputFilterMinMax("0", "256")});
        textwidthEditBox.setFilters(new InputFilter[]{new Utils.InputFilterMinMax("0", "512")});
        spaceitemsEditBox.setFilters(new InputFilter[]{new Utils.InputFilterMinMax("0", "256")});
        textsizeEditBox.setFilters(new InputFilter[]{new Utils.InputFilterMinMax("0", "256")});

        // Turns on the text size and spacing controls together with their sliders.
        spaceitemsEditBox.setEnabled(true);
        textsizeEditBox.setEnabled(true);
        slider2SizeText.setEnabled(true);
        slider4SpaceItems.setEnabled(true);
    }

    /**
     * Checks or unchecks one button by id. With flagUpdate false, as in updateAllViews, the
     * resulting onButtonChecked call makes no change to the model.
     */
    public void setToggleButtonCheckedStatus(MaterialButtonToggleGroup toggleGroup, int buttonId, boolean status) {
        if (status) {
            toggleGroup.check(buttonId);
        } else {
            toggleGroup.uncheck(buttonId);
        }
    }

    /**
     * Repaints the whole preview from the model alone, so calling it after any single field
     * changes keeps the preview consistent. It reads no control state.
     */
    private void drawAllPreviewItems() {
        MyDebug.Log_d("___FRAGMENT 2___", "drawAllPreviewItems start");


        // Icons for all four items are drawn in one call that reads the model's icon settings.
        WidgetConfigPreviewFrame.setPreviewIcon(mainActivity, WidgetConfigGridActivity.widgetConfigPrefDataModel, imageView1, imageView2, imageView3, imageView4);

        // Text, visibility, style and max width are set per label first; size, padding and colours
        // follow.
        setPreviewText(textSwitch1);
        setPreviewText(textSwitch2);
        setPreviewText(textSwitch3);
        setPreviewText(textSwitch4);
        // A positive text size is taken as sp, so 14 gives 14 sp labels.
        if (WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize > 0) {
            textSwitch1.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize);
            textSwitch2.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize);
            textSwitch3.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize);
            textSwitch4.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize);
        } else if (WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize == 0) {
            textSwitch1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textSwitch2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textSwitch3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textSwitch4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        // The same spacing value goes on all four sides. View.setPadding takes pixels, so
        // spaceitems 8 gives 8 px per side whatever the screen density.
        linearLayout1.setPadding(WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems);
        linearLayout2.setPadding(WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems);
        linearLayout3.setPadding(WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems);
        linearLayout4.setPadding(WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems, WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems);

        // Grid background, text background and text foreground all come from the model, so a
        // colour picked in a dialog shows after the next redraw.
        gridLayout.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentPickerColor);
        textSwitch1.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch2.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch3.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch4.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch1.setTextColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor);
        textSwitch2.setTextColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor);
        textSwitch3.setTextColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor);
        textSwitch4.setTextColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor);

        MyDebug.Log_d("___FRAGMENT 2___", "drawAllPreviewItems end");
    }

    /**
     * Puts every style field back to the defaults from Utils.getDefaultWidgetValues. The index
     * passed for each field is the same one the colour dialogs use as their reset colour (0 to 4),
     * so both paths agree.
     */
    private void restoreAllValues() {
        WidgetConfigGridActivity.widgetConfigPrefDataModel.currentPickerColor = Utils.getDefaultWidgetValues(0);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor = Utils.getDefaultWidgetValues(1);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor = Utils.getDefaultWidgetValues(2);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorBase = Utils.getDefaultWidgetValues(3);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorOff = Utils.getDefaultWidgetValues(4);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorOn = Utils.getDefaultWidgetValues(5);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorMethod = Utils.getDefaultWidgetValues(6);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.iconsize = Utils.getDefaultWidgetValues(7);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize = Utils.getDefaultWidgetValues(8);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength = Utils.getDefaultWidgetValues(9);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems = Utils.getDefaultWidgetValues(10);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth = Utils.getDefaultWidgetValues(11);
        WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags = Utils.getDefaultWidgetValues(12);
        // The three boolean options have no entry in the defaults table and are cleared here
        // directly.
        WidgetConfigGridActivity.widgetConfigPrefDataModel.hideTextFlag = false;
        WidgetConfigGridActivity.widgetConfigPrefDataModel.hideSwitchItem = false;
        WidgetConfigGridActivity.widgetConfigPrefDataModel.emptyareascallsettings = false;
        // Pushes the restored values into the controls and redraws the preview; without it the
        // screen would still show the old settings.
        updateAllViews();
    }

    /**
     * Fills one preview label from the model. When text is hidden the label is set to GONE so it
     * takes no space; otherwise a fixed alphabet sample is shortened, styled and limited in width.
     */
    @SuppressLint("NewApi")
    private void setPreviewText(TextView textview) {
        if (WidgetConfigGridActivity.widgetConfigPrefDataModel.hideTextFlag) {
            textview.setVisibility(View.GONE);
        } else {
            textview.setVisibility(View.VISIBLE);
            // A fixed 26-letter sample stands in for the real device names so the length limit has
            // a visible effect.
            String previewString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            // A limit of 0 means no limit, and the full alphabet is shown.
            if (WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength > 0) {
                previewString = WidgetUtils.abbreviateString(previewString, "...", 0, WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength);
            }
            SpannableString spannable = new SpannableString(previewString);
            // Bits 0, 1 and 2 of textflags mean bold, italic and underline, matching the toggle
            // groups in onButtonChecked. With bits 0 and 2 set and bit 1 clear, the sample is bold
            // and underlined but not italic.
            if (Utils.getBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 0)) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, previewString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (Utils.getBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 1)) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, previewString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (Utils.getBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 2)) {
                // Every span covers the whole sample, so the chosen style applies to each
                // character.
                spannable.setSpan(new UnderlineSpan(), 0, previewString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textview.setText(spannable);
            // textwidth is in dp and is changed to pixels with rounding: 100 dp at density 2.0
            // gives 100 * 2.0 + 0.5 = 200.5, cast to 200 px; 75 dp at density 1.5 gives 113 px.
            if (WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth > 0) {
                textview.setMaxWidth((int) (WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth * getResources().getDisplayMetrics().density + 0.5f));
            } else {
                // A width of 0 removes the limit, so a width set by an earlier preview does not
                // stay on the label.
                textview.setMaxWidth(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Copies every model value into its control, then redraws the preview. Called from onResume,
     * after each colour picker OK, and after the defaults are restored.
     */
    private void updateAllViews() {
        try {
            MyDebug.Log_d("___FRAGMENT 2___", "updateAllViews");
            // Slider setValue calls reach onValueChange with fromUser false and are ignored there;
            // toggle, switch and spinner events are ignored while this flag is false.
            flagUpdate = false;
            // Sliders and their edit boxes are set from the same model field, so each pair shows
            // the same number afterwards.
            slider1SizeBitmap.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.iconsize);
            slider3MaxSsidLength.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength);
            slider5TextWidth.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth);
            iconsizeEditBox.setText(String.valueOf(WidgetConfigGridActivity.widgetConfigPrefDataModel.iconsize));
            textmaxlengthEditBox.setText(String.valueOf(WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength));
            textwidthEditBox.setText(String.valueOf(WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth));
            textsizeEditBox.setText(String.valueOf(WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize));
            spaceitemsEditBox.setText(String.valueOf(WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems));
            slider2SizeText.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize);
            slider4SpaceItems.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems);
            // Each toggle group is set from its textflags bit, the same bits setPreviewText reads.
            setToggleButtonCheckedStatus(toggleGroupBold, R.id.ToggleButtonBold, Utils.getBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 0));
            setToggleButtonCheckedStatus(toggleGroupItalic, R.id.ToggleButtonItalic, Utils.getBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 1));
            setToggleButtonCheckedStatus(toggleGroupUnderline, R.id.ToggleButtonUnderline, Utils.getBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 2));
            setToggleButtonCheckedStatus(toggleGroupSwitch, R.id.ToggleButtonTextImage, WidgetConfigGridActivity.widgetConfigPrefDataModel.hideTextFlag);
            // The stored switch colour method is used directly as the spinner position.
            if (spinner != null) spinner.setSelection(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorMethod);
            widgetCallSettings.setChecked(WidgetConfigGridActivity.widgetConfigPrefDataModel.emptyareascallsettings);
            mySwitch.setChecked(WidgetConfigGridActivity.widgetConfigPrefDataModel.hideSwitchItem);
            textView1.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentPickerColor);
            textView2.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor);
            textView3.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor);
            textViewColorBase.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorBase);
            textViewColorOff.setBackgroundColor(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorOff);
            // Turned back on before the redraw. drawAllPreviewItems does not read the flag, so the
            // order does not change the preview.
            flagUpdate = true;
            drawAllPreviewItems();
        } catch (Exception exp) {
            MyDebug.Log_d("", "updateAllViews Exception = " + exp.getMessage());
            flagUpdate = true;
        }
    }

    /**
     * Called for each toggle button change. Bold, italic and underline each set one textflags bit;
     * the fourth group sets whether preview text is hidden. Every case then redraws.
     */
    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Ignores the check and uncheck calls that updateAllViews makes through
        // setToggleButtonCheckedStatus.
        if (flagUpdate) {
            MyDebug.Log_d("___onButtonChecked FRAGMENT 2___", String.valueOf(checkedId));
            switch (group.getId()) {
                case R.id.toggleButtonGroup_bold:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags = Utils.setBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 0, isChecked);
                    drawAllPreviewItems();
                    break;
                case R.id.toggleButtonGroup_italic:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags = Utils.setBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 1, isChecked);
                    drawAllPreviewItems();
                    break;
                case R.id.toggleButtonGroup_underline:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags = Utils.setBitBooleanValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags, 2, isChecked);
                    drawAllPreviewItems();
                    break;
                // When checked, setPreviewText hides the labels entirely.
                case R.id.toggleButtonGroup_switch:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.hideTextFlag = isChecked;
                    drawAllPreviewItems();
                    break;
            }
        }
    }

    /**
     * Stores the two switch states in the model. drawAllPreviewItems does not read either field,
     * so no redraw follows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (flagUpdate) {
            MyDebug.Log_d("___FRAGMENT 2 - onCheckedChanged_____", String.valueOf(buttonView));
            switch (buttonView.getId()) {
                case R.id.switchrunsettings:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.emptyareascallsettings = isChecked;
                    break;
                case R.id.hideswitch:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.hideSwitchItem = isChecked;
                    break;
            }
        }

    }

    /**
     * Sends each clickable view by id: help, confirm, cancel, restore defaults, or one of five
     * colour pickers.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        MyDebug.Log_d("___ONCLICK FRAGMENT 2___", String.valueOf(id));
        switch (id) {
            // Shows the help page in a WebviewDialog with the window title and subtitle strings.
            case R.id.myalertdialog_helpbutton:
                if (mainActivity != null) {
                    WebviewDialog adw = new WebviewDialog();
                    adw.performAlertDialogMessageWebview(mainActivity, getString(R.string.WidgetPreferencesWindow), getString(R.string.ActionBarSubtitle_WidgetPrefWindow));
                }
                break;
            case R.id.myalertdialog_confirmbutton:
                // The view's id is replaced while the click is forwarded, so the activity's own
                // onClick sees the add button id and runs its confirm path. The id is given back
                // afterwards, so the button still works after a refused save.
                view.setId(R.id.add_button);
                if (mainActivity != null) ((WidgetConfigGridActivity) mainActivity).onClick(view);
                view.setId(id);
                break;
            // Same id swap as the confirm case, but it presents the activity's cancel button id.
            case R.id.myalertdialog_cancelbutton:
                view.setId(R.id.widgetconfig_cancelbuttonid);
                if (mainActivity != null) ((WidgetConfigGridActivity) mainActivity).onClick(view);
                view.setId(id);
                break;
            // Resets only the in-memory model and the controls; nothing is handed to the activity.
            case R.id.myalertdialog_defaultbutton:
                restoreAllValues();
                break;
            // Each colour case opens a WidgetColorDialog with the current model colour and its
            // default. OK stores the colour and refreshes the views; cancel leaves the model as it
            // was.
            case R.id.textView1:
                if (mainActivity != null) {
                    WidgetColorDialog colorDialog1 = new WidgetColorDialog(mainActivity, WidgetConfigGridActivity.widgetConfigPrefDataModel.currentPickerColor, Utils.getDefaultWidgetValues(0), true, getString(R.string.widgetconfig_iconcolorpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {
                            // leave this blank
                        }

                        @Override
                        public void onOk(WidgetColorDialog dialog, int color) {
                            // store the user-selected color if OK is clicked
                            WidgetConfigGridActivity.widgetConfigPrefDataModel.currentPickerColor = color;
                            // Refreshes the swatch background and the preview so the new colour
                            // shows.
                            updateAllViews();
                        }
                    });
                    colorDialog1.show();
                }
                break;
            case R.id.textView2:
                if (mainActivity != null) {
                    WidgetColorDialog colorDialog2 = new WidgetColorDialog(mainActivity, WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor, Utils.getDefaultWidgetValues(1), true, getString(R.string.widgetconfig_icontextforecolorpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {
                            // leave this blank
                        }

                        @Override
                        public void onOk(WidgetColorDialog dialog, int color) {
                            // store the user-selected color if OK is clicked
                            WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextForeColor = color;
                            updateAllViews();
                        }
                    });
                    colorDialog2.show();
                }
                break;
            case R.id.textView3:
                if (mainActivity != null) {
                    WidgetColorDialog colorDialog3 = new WidgetColorDialog(mainActivity, WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor, Utils.getDefaultWidgetValues(2), true, getString(R.string.widgetconfig_icontextbackcolorpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {
                            // leave this blank
                        }

                        @Override
                        public void onOk(WidgetColorDialog dialog, int color) {
                            // store the user-selected color if OK is clicked
                            WidgetConfigGridActivity.widgetConfigPrefDataModel.currentTextBackColor = color;
                            updateAllViews();
                        }
                    });
                    colorDialog3.show();
                }
                break;
            case R.id.textViewColorBase:
                if (mainActivity != null) {
                    // Base switch colour, default index 3; the swatch shows it after
                    // updateAllViews.
                    WidgetColorDialog colorDialog4 = new WidgetColorDialog(mainActivity, WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorBase, Utils.getDefaultWidgetValues(3), true, getString(R.string.widgetconfig_switchcolorbasepicker),
                            new WidgetColorDialog.OnColorPickerListener() {
                                @Override
                                public void onCancel(WidgetColorDialog dialog) {
                                    // leave this blank
                                }

                                @Override
                                public void onOk(WidgetColorDialog dialog, int color) {
                                    // store the user-selected color if OK is clicked
                                    WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorBase = color;
                                    updateAllViews();
                                }
                            });
                    colorDialog4.show();
                }
                break;
            case R.id.textViewColorOff:
                if (mainActivity != null) {
                    // Switch off colour, default index 4.
                    WidgetColorDialog colorDialog5 = new WidgetColorDialog(mainActivity, WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorOff, Utils.getDefaultWidgetValues(4), true, getString(R.string.widgetconfig_switchcoloroffpicker),
                            new WidgetColorDialog.OnColorPickerListener() {
                                @Override
                                public void onCancel(WidgetColorDialog dialog) {
                                    // leave this blank
                                }

                                @Override
                                public void onOk(WidgetColorDialog dialog, int color) {
                                    // store the user-selected color if OK is clicked
                                    WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorOff = color;
                                    updateAllViews();
                                }
                            });
                    colorDialog5.show();
                }
                break;
        }
    }

    /**
     * Caches the host activity for dialogs and forwarding before the layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = getActivity();
        // Passes false so the fragment manager, not the inflater, adds the view to the container.
        return inflater.inflate(R.layout.widget_config_pref_dialog, container, false);
    }

    /**
     * Commits an edit box on focus loss and takes a snapshot on focus gain. If the box was
     * cleared, its earlier text is put back and the model is not touched; otherwise the number is
     * parsed into the model, the paired slider moves to it and the preview redraws.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        MyDebug.Log_d("___FRAGMENT 2 - onFocusChange_____", String.valueOf(view));
        // The five cases do the same thing and differ only in which box, slider, model field and
        // previousString slot they use.
        switch (view.getId()) {
            case R.id.widgetspaceitems:
                if (!hasFocus) {
                    String curString = String.valueOf(spaceitemsEditBox.getText());
                    // The restore happens only when there is something to restore: a box that was
                    // already empty when focused has an empty snapshot and goes to the else
                    // branch.
                    if ((curString.length() == 0) && (previousString[2].length() != 0)) {
                        spaceitemsEditBox.setText(previousString[2], TextView.BufferType.NORMAL);
                    } else {
                        // Example: snapshot "8", user types "12" and moves on; spaceitems becomes
                        // 12, the slider moves to 12, and the preview padding grows to 12 px.
                        WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems = Integer.parseInt(curString);
                        // This programmatic setValue reaches onValueChange with fromUser false, so
                        // the text box is not rewritten.
                        slider4SpaceItems.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems);
                        drawAllPreviewItems();
                    }
                } else {
                    // The snapshot is taken at focus gain, so it is what the box showed before
                    // this edit.
                    previousString[2] = String.valueOf(spaceitemsEditBox.getText());
                }
                break;
            case R.id.widgetmaxssidlength:
                if (!hasFocus) {
                    String curString = String.valueOf(textmaxlengthEditBox.getText());
                    if ((curString.length() == 0) && (previousString[1].length() != 0)) {
                        textmaxlengthEditBox.setText(previousString[1], TextView.BufferType.NORMAL);
                    } else {
                        WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength = Integer.parseInt(curString);
                        slider3MaxSsidLength.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength);
                        drawAllPreviewItems();
                    }
                } else {
                    previousString[1] = String.valueOf(textmaxlengthEditBox.getText());
                }
                break;
            case R.id.widgetsizebitmap:
                if (!hasFocus) {
                    String curString = String.valueOf(iconsizeEditBox.getText());
                    if ((curString.length() == 0) && (previousString[3].length() != 0)) {
                        iconsizeEditBox.setText(previousString[3], TextView.BufferType.NORMAL);
                    } else {
                        WidgetConfigGridActivity.widgetConfigPrefDataModel.iconsize = Integer.parseInt(curString);
                        slider1SizeBitmap.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.iconsize);
                        drawAllPreviewItems();
                    }
                } else {
                    previousString[3] = String.valueOf(iconsizeEditBox.getText());
                }
                break;
            case R.id.widgetsizetext:
                if (!hasFocus) {
                    String curString = String.valueOf(textsizeEditBox.getText());
                    if ((curString.length() == 0) && (previousString[0].length() != 0)) {
                        textsizeEditBox.setText(previousString[0], TextView.BufferType.NORMAL);
                    } else {
                        WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize = Integer.parseInt(curString);
                        slider2SizeText.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize);
                        drawAllPreviewItems();
                    }
                } else {
                    previousString[0] = String.valueOf(textsizeEditBox.getText());
                }
                break;
            case R.id.widgettextwidth:
                if (!hasFocus) {
                    String curString = String.valueOf(textwidthEditBox.getText());
                    if ((curString.length() == 0) && (previousString[4].length() != 0)) {
                        textwidthEditBox.setText(previousString[4], TextView.BufferType.NORMAL);
                    } else {
                        WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth = Integer.parseInt(curString);
                        slider5TextWidth.setValue(WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth);
                        drawAllPreviewItems();
                    }
                } else {
                    previousString[4] = String.valueOf(textwidthEditBox.getText());
                }
                break;
        }
    }

    /**
     * Stores the chosen spinner position as the switch colour method and redraws.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (flagUpdate) {
            MyDebug.Log_d("Spinner item string", (String) adapterView.getItemAtPosition(i));
            MyDebug.Log_d("Spinner item position", String.valueOf(i));
            MyDebug.Log_d("Spinner item id", String.valueOf(l));
            MyDebug.Log_d("currentSpinnerSelection", String.valueOf(WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorMethod));
            // Spinner selection callbacks can come after updateAllViews has turned flagUpdate back
            // on. This check keeps a selection that only mirrors the model from causing an extra
            // redraw.
            if (i != WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorMethod) {
                WidgetConfigGridActivity.widgetConfigPrefDataModel.currentSwitchColorMethod = i;
                drawAllPreviewItems();
            }
        }
    }

    /**
     * No change is made when the selection is cleared; the model keeps its last method.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Loads the model into the controls each time the fragment is shown again, so changes made
     * elsewhere to the shared model appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyDebug.Log_d("___secondFragment____", "onResume");
        // With tab layout on, the refresh is posted to run after onResume returns, not run at
        // once.
        if (!WidgetConfigGridActivity.isTabLayoutEnabled) {
            updateAllViews();
        } else {
            updateAllViewsWithThread();
        }
        MyDebug.Log_d("___secondFragment____", "onResume Finished");
    }

    /**
     * Takes slider moves by the user into the model, copies the number into the paired edit box
     * and redraws.
     */
    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        // Skips the setValue calls from updateAllViews and onFocusChange, so they do not write
        // back.
        if (fromUser) {
            MyDebug.Log_d("___FRAGMENT 2 - onValueChange_____", String.valueOf(slider));
            // The float is truncated: 47.9 becomes 47.
            int intValue = (int) value;
            switch (slider.getId()) {
                case R.id.slider1sizebitmap:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.iconsize = intValue;
                    // Writing the box here does not run onFocusChange, so previousString keeps the
                    // snapshot from the last focus gain.
                    iconsizeEditBox.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    drawAllPreviewItems();
                    break;
                case R.id.slider2sizetext:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.textsize = intValue;
                    textsizeEditBox.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    drawAllPreviewItems();
                    break;
                case R.id.slider3maxssidlength:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.textmaxlength = intValue;
                    textmaxlengthEditBox.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    drawAllPreviewItems();
                    break;
                case R.id.slider4spaceitems:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.spaceitems = intValue;
                    spaceitemsEditBox.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    drawAllPreviewItems();
                    break;
                case R.id.slider5textwidth:
                    WidgetConfigGridActivity.widgetConfigPrefDataModel.textwidth = intValue;
                    textwidthEditBox.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    drawAllPreviewItems();
                    break;
            }
        }
    }

    /**
     * Only passes the call to the base class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Uses a Handler bound to the calling thread's looper. From onResume that is the main thread,
     * so updateAllViews still runs on the UI thread, in a later message.
     */
    public void updateAllViewsWithThread() {
        Handler uiHandler = new Handler();
        // The method reference captures this fragment, so the queued refresh touches the views
        // this instance bound in onViewCreated.
        uiHandler.post(this::updateAllViews);
    }
}
