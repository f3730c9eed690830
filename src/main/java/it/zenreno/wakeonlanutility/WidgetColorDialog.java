/*
 * Runs a colour-picker dialog that holds one working colour. The colour is stored as hue,
 * saturation and value in currentColorHsv, plus a separate 0–255 alpha, and getColor joins them
 * into ARGB. The user can change that state in four ways: touching the hue strip, the
 * saturation/value square or the alpha strip; dragging the four ARGB sliders; and typing values
 * that take effect when an ARGB text field loses focus. After each change the code redraws the
 * cursors and the new-colour swatch, and where needed the sliders and text fields, through
 * setNewColor and setSeekBars. Cursor placement needs measured view sizes, so the first placement
 * waits for a global layout pass, and the result reaches the caller through OnColorPickerListener.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

/**
 * Acts as the single listener for every slider, text field, swatch, button and touch area, and
 * tells them apart by view id inside each callback.
 */
public class WidgetColorDialog implements Slider.OnChangeListener, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Hue in degrees [0,360) is at index 0, saturation in [0,1] at index 1 and value in [0,1] at
     * index 2. The array is read by getColor, the cursor placement methods and the alpha gradient.
     */
    public final float[] currentColorHsv = new float[3];
    public final int defaultColor;
    public final View viewHue;
    public final ImageView viewCursor;
    public final ImageView viewAlphaCursor;
    public final ImageView viewTarget;
    public final WidgetColorSquare viewSatVal;
    public final ImageView viewAlphaCheckered;
    public final ViewGroup viewContainer;
    public final View viewAlphaOverlay;
    public final View viewNewColor;
    public final boolean supportsAlpha;
    public final OnColorPickerListener listener;
    public final Slider slider1ColorA;
    public final Slider slider2ColorR;
    public final Slider slider3ColorG;
    public final Slider slider4ColorB;
    public final EditText editTextA;
    public final EditText editTextR;
    public final EditText editTextG;
    public final EditText editTextB;
    /**
     * Holds the text each A, R, G and B field had when it gained focus, in that order, so a field
     * left empty can be refilled when it loses focus.
     */
    public final String[] previousString = {"", "", "", ""};
    public final String mainTitle;
    public final AlertDialog dialog;
    public final Context mainContext;
    /**
     * The colour as passed in, left unchanged; unlike the swatches it is not forced opaque.
     */
    public final int oldColor;
    /**
     * Alpha 0–255, kept apart from the HSV array because the HSV conversion drops the alpha byte.
     */
    public int alpha;

    /**
     * Builds the dialog but does not show it; call show afterwards. With a null listener the
     * confirm and cancel buttons leave the dialog open.
     */
    @SuppressLint("ClickableViewAccessibility")
    public WidgetColorDialog(Context context, int color, int colorDefault, boolean supportsAlpha, String title, OnColorPickerListener listener) {
        this.supportsAlpha = supportsAlpha;
        this.listener = listener;
        mainContext = context;
        mainTitle = title;
        oldColor = color;
        defaultColor = colorDefault;
        // Without alpha support the top byte is forced to 0xff, so 0x80FF0000 starts as
        // 0xFFFF0000.
        if (!supportsAlpha) {
            color = color | 0xff000000;
        }

        // colorToHSV ignores the alpha byte, which is why alpha is read separately on the next
        // line.
        Color.colorToHSV(color, currentColorHsv);
        alpha = Color.alpha(color);

        View view = LayoutInflater.from(context).inflate(R.layout.widget_config_colordialog, null);
        viewHue = view.findViewById(R.id.widgetcolorpicker_viewHue);
        viewSatVal = (WidgetColorSquare) view.findViewById(R.id.widgetcolorpicker_viewSatBri);
        viewCursor = (ImageView) view.findViewById(R.id.widgetcolorpicker_cursor);
        View viewOldColor = view.findViewById(R.id.widgetcolorpicker_oldColor);
        viewNewColor = view.findViewById(R.id.widgetcolorpicker_newColor);
        viewTarget = (ImageView) view.findViewById(R.id.widgetcolorpicker_target);
        viewContainer = (ViewGroup) view.findViewById(R.id.widgetcolorpicker_viewContainer);
        viewAlphaOverlay = view.findViewById(R.id.widgetcolorpicker_overlay);
        viewAlphaCursor = (ImageView) view.findViewById(R.id.widgetcolorpicker_alphaCursor);
        viewAlphaCheckered = (ImageView) view.findViewById(R.id.widgetcolorpicker_alphaCheckered);
        slider1ColorA = (Slider) view.findViewById(R.id.slider1_A_Color);
        slider2ColorR = (Slider) view.findViewById(R.id.slider2_R_Color);
        slider3ColorG = (Slider) view.findViewById(R.id.slider3_G_Color);
        slider4ColorB = (Slider) view.findViewById(R.id.slider4_B_Color);
        editTextA = (EditText) view.findViewById(R.id.appwidget_edit_colorA);
        editTextR = (EditText) view.findViewById(R.id.appwidget_edit_colorR);
        editTextG = (EditText) view.findViewById(R.id.appwidget_edit_colorG);
        editTextB = (EditText) view.findViewById(R.id.appwidget_edit_colorB);

        // GONE rather than INVISIBLE, so the hidden alpha widgets take no layout space.
        viewAlphaOverlay.setVisibility(supportsAlpha ? View.VISIBLE : View.GONE);
        viewAlphaCursor.setVisibility(supportsAlpha ? View.VISIBLE : View.GONE);
        viewAlphaCheckered.setVisibility(supportsAlpha ? View.VISIBLE : View.GONE);

        viewSatVal.setHue(getHue());
        viewOldColor.setBackgroundColor(color);
        viewNewColor.setBackgroundColor(color);
        // Fills the sliders and text fields before the slider listeners are attached at the end of
        // the constructor; onValueChange would ignore these calls anyway, because they are not
        // user changes.
        setSeekBars(true);

        // Tapping the new-colour swatch confirms, like the OK button; tapping the old-colour
        // swatch restores the starting colour.
        viewOldColor.setOnClickListener(this);
        viewNewColor.setOnClickListener(this);
        viewHue.setOnTouchListener(this);
        viewSatVal.setOnTouchListener(this);

        if (supportsAlpha) {
            // The alpha strip only responds to touch when alpha is supported.
            viewAlphaCheckered.setOnTouchListener(this);
        }

        Button confirmButton = (Button) view.findViewById(R.id.myalertdialog_confirmbutton);
        // Each button is null-checked, so the layout may leave any of them out.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
        Button cancelButton = (Button) view.findViewById(R.id.myalertdialog_cancelbutton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        Button resetButton = (Button) view.findViewById(R.id.myalertdialog_defaultbutton);
        if (resetButton != null) {
            resetButton.setOnClickListener(this);
        }
        Button helpButton = (Button) view.findViewById(R.id.myalertdialog_helpbutton);
        if (helpButton != null) {
            helpButton.setOnClickListener(this);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Runs when the dialog is cancelled, for example by back press, and gives the listener the
        // same onCancel call as the Cancel button.
        builder.setOnCancelListener(dialogInterface -> {
            if (this.listener != null) {
                this.listener.onCancel(WidgetColorDialog.this);
            }
        });

        dialog = builder.create();
        // An empty title leaves the dialog without one.
        if (title.length() > 0) {
            dialog.setTitle(title);
        }

        // Custom view without spacing
        dialog.setView(view);

        // Cursor positions depend on measured sizes and view offsets, which are zero before the
        // first layout, so the first placement is deferred to the first global layout pass.
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                moveCursor();
                if (supportsAlpha) {
                    moveAlphaCursor();
                }
                moveTarget();
                if (supportsAlpha) {
                    updateAlphaView();
                }

                ViewTreeObserver observer = view.getViewTreeObserver();
                // Removing the listener makes it run once. The move methods change layout params,
                // which would otherwise set off further layout passes and call it again.
                observer.removeOnGlobalLayoutListener(this);
            }
        });

        setAdditionalListeners();
    }

    private void setAdditionalListeners() {
        slider1ColorA.addOnChangeListener(this);
        slider2ColorR.addOnChangeListener(this);
        slider3ColorG.addOnChangeListener(this);
        slider4ColorB.addOnChangeListener(this);

        InputFilter[] rangeFilter;

        // Range 0-255 A (Alpha)
        rangeFilter = new InputFilter[1];
        // Each field gets a Utils.InputFilterMinMax built with bounds "0" and "255", and commits
        // its value through onFocusChange.
        rangeFilter[0] = new Utils.InputFilterMinMax("0", "255");
        editTextA.setFilters(rangeFilter);
        editTextA.setOnFocusChangeListener(this);

        // Range 0-255 R (Red)
        rangeFilter = new InputFilter[1];
        rangeFilter[0] = new Utils.InputFilterMinMax("0", "255");
        editTextR.setFilters(rangeFilter);
        editTextR.setOnFocusChangeListener(this);

        // Range 0-255 G (Green)
        rangeFilter = new InputFilter[1];
        rangeFilter[0] = new Utils.InputFilterMinMax("0", "255");
        editTextG.setFilters(rangeFilter);
        editTextG.setOnFocusChangeListener(this);

        // Range 0-255 B (Blue)
        rangeFilter = new InputFilter[1];
        rangeFilter[0] = new Utils.InputFilterMinMax("0", "255");
        editTextB.setFilters(rangeFilter);
        editTextB.setOnFocusChangeListener(this);
    }

    private float getAlpha() {
        return alpha;
    }

    /**
     * HSVToColor returns an opaque colour, so its top byte is masked off and replaced by the
     * stored alpha. For example, alpha 0x80 with pure red gives 0x80FF0000.
     */
    private int getColor() {
        int argb = Color.HSVToColor(currentColorHsv);

        return alpha << 24 | (argb & 0x00ffffff);
    }

    private float getHue() {
        return currentColorHsv[0];
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    private void moveAlphaCursor() {
        float height = viewAlphaCheckered.getMeasuredHeight();
        // Alpha 255 maps to the top of the strip and 0 to the bottom. On a 200px strip, alpha 51
        // gives y = 200 − 40 = 160.
        float y = height - getAlpha() * height / 255.f;

        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewAlphaCursor.getLayoutParams();
        // Subtracting half the cursor size centres it on the point. The container padding is taken
        // off because the margin is measured from inside that padding.
        params.leftMargin = (int) (viewAlphaCheckered.getLeft() - Math.floor(viewAlphaCursor.getMeasuredWidth() >> 1) - viewContainer.getPaddingLeft());
        params.topMargin = (int) (viewAlphaCheckered.getTop() + y - Math.floor(viewAlphaCursor.getMeasuredHeight() >> 1) - viewContainer.getPaddingTop());
        viewAlphaCursor.setLayoutParams(params);
    }

    private void moveCursor() {
        // Hue grows upward from the bottom. On a 360px strip, hue 90 gives y = 360 − 90 = 270.
        float y = viewHue.getMeasuredHeight() - (getHue() * viewHue.getMeasuredHeight() / 360.f);

        // Hue 0 would put the cursor at the bottom edge, so it is moved to the top instead. This
        // matches onTouch, where the top edge gives 360, which becomes 0.
        if (y == viewHue.getMeasuredHeight()) {
            y = 0.f;
        }

        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewCursor.getLayoutParams();
        params.leftMargin = (int) (viewHue.getLeft() - Math.floor(viewCursor.getMeasuredWidth() >> 1) - viewContainer.getPaddingLeft());
        params.topMargin = (int) (viewHue.getTop() + y - Math.floor(viewCursor.getMeasuredHeight() >> 1) - viewContainer.getPaddingTop());
        viewCursor.setLayoutParams(params);
    }

    private void moveTarget() {
        // Saturation grows left to right and value grows upward. With sat 0.25 and val 0.75 on a
        // 200px square, the target is centred at x 50, y 50.
        float x = getSat() * viewSatVal.getMeasuredWidth();
        float y = (1.f - getVal()) * viewSatVal.getMeasuredHeight();

        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewTarget.getLayoutParams();
        params.leftMargin = (int) (viewSatVal.getLeft() + x - Math.floor(viewTarget.getMeasuredWidth() >> 1) - viewContainer.getPaddingLeft());
        params.topMargin = (int) (viewSatVal.getTop() + y - Math.floor(viewTarget.getMeasuredHeight() >> 1) - viewContainer.getPaddingTop());
        viewTarget.setLayoutParams(params);
    }

    private void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    /**
     * Replaces the whole working colour, alpha included, and redraws every indicator. Passing
     * false for updateText leaves the text fields as typed, which the focus handler relies on.
     */
    private void setNewColor(int color, boolean updateText) {
        Color.colorToHSV(color, currentColorHsv);
        alpha = Color.alpha(color);

        viewSatVal.setHue(getHue());
        moveCursor();
        viewNewColor.setBackgroundColor(getColor());

        if (supportsAlpha) {
            moveAlphaCursor();
        }
        moveTarget();
        if (supportsAlpha) {
            updateAlphaView();
        }

        setSeekBars(updateText);
    }

    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    /**
     * Splits getColor into bytes; 0x80336699 gives A 128, R 51, G 102, B 153. These setValue calls
     * are not user changes, so onValueChange skips them and no update loop arises.
     */
    private void setSeekBars(boolean updateText) {
        int intColor = getColor();
        int alpha = (intColor >> 24) & 0xff;
        int red = (intColor >> 16) & 0xff;
        int green = (intColor >> 8) & 0xff;
        int blue = intColor & 0xff;

        slider1ColorA.setValue(alpha);
        slider2ColorR.setValue(red);
        slider3ColorG.setValue(green);
        slider4ColorB.setValue(blue);

        if (updateText) {
            editTextA.setText(String.valueOf(alpha));
            editTextR.setText(String.valueOf(red));
            editTextG.setText(String.valueOf(green));
            editTextB.setText(String.valueOf(blue));
        }
    }

    private void setVal(float val) {
        currentColorHsv[2] = val;
    }

    private void updateAlphaView() {
        // Runs from the opaque current colour at the top to transparent at the bottom, matching
        // the alpha cursor's 255-at-top mapping.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.HSVToColor(currentColorHsv), Color.TRANSPARENT});

        viewAlphaOverlay.setBackground(gd);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed only when a listener exists; with none, the dialog stays open.
        if (id == R.id.myalertdialog_cancelbutton) {
            if (this.listener != null) {
                this.listener.onCancel(WidgetColorDialog.this);
                this.dialog.dismiss();
            }
            return;
        }
        if (id == R.id.myalertdialog_confirmbutton || id == R.id.widgetcolorpicker_newColor) {
            if (this.listener == null) {
                return;
            }
            // Reports getColor, stored alpha included, then closes the dialog.
            this.listener.onOk(WidgetColorDialog.this, getColor());
            this.dialog.dismiss();
            return;
        }
        if (id == R.id.myalertdialog_defaultbutton) {
            // The default colour is applied as given, and the sliders and text are refreshed.
            setNewColor(defaultColor, true);
            return;
        }
        if (id == R.id.myalertdialog_helpbutton) {
            WebviewDialog webviewDialog = new WebviewDialog();
            // Opens a web-view help dialog with the picker's help string, headed by this dialog's
            // title.
            webviewDialog.performAlertDialogMessageWebview(mainContext, mainContext.getString(R.string.WidgetConfigColorPicker), mainTitle);
            return;
        }
        if (id == R.id.widgetcolorpicker_oldColor) {
            // Tapping the old-colour swatch puts the starting colour back as the swatch shows it:
            // forced opaque when the dialog has no alpha support.
            setNewColor(supportsAlpha ? oldColor : oldColor | 0xff000000, true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String editTextValue;
        int colorARGB;
        switch (v.getId()) {
            case R.id.appwidget_edit_colorA:
                if (!hasFocus) {
                    editTextValue = String.valueOf(editTextA.getText());
                    // If the field was left empty and text was saved, the saved text is put back
                    // and the colour is left as it is.
                    if (editTextValue.length() == 0 && previousString[0].length() != 0) {
                        editTextA.setText(previousString[0], TextView.BufferType.NORMAL);
                        return;
                    }
                    int sliderValueA = Integer.parseInt(editTextValue);
                    slider1ColorA.setValue(sliderValueA);
                    // Alpha is stored directly and the HSV values stay the same, so only the
                    // swatch and the alpha cursor need redrawing; the gradient does not depend on
                    // alpha.
                    alpha = sliderValueA;
                    colorARGB = (getColor() & 0x00ffffff | alpha << 24);
                    viewNewColor.setBackgroundColor(colorARGB);
                    moveAlphaCursor();
                } else {
                    previousString[0] = String.valueOf(editTextA.getText());
                }
                break;
            case R.id.appwidget_edit_colorR:
                if (!hasFocus) {
                    editTextValue = String.valueOf(editTextR.getText());
                    if (editTextValue.length() == 0 && previousString[1].length() != 0) {
                        // Set text to previous one
                        editTextR.setText(previousString[1], TextView.BufferType.NORMAL);
                        return;
                    }
                    int sliderValueR = Integer.parseInt(editTextValue);
                    slider2ColorR.setValue(sliderValueR);
                    // Replaces the red byte; 0xFF336699 with 255 typed becomes 0xFFFF6699.
                    // setNewColor gets false so the typed text is not rewritten.
                    colorARGB = (getColor() & 0xff00ffff | sliderValueR << 16);
                    setNewColor(colorARGB, false);
                } else {
                    previousString[1] = String.valueOf(editTextR.getText());
                }
                break;
            case R.id.appwidget_edit_colorG:
                if (!hasFocus) {
                    editTextValue = String.valueOf(editTextG.getText());
                    if (editTextValue.length() == 0 && previousString[2].length() != 0) {
                        // Set text to previous one
                        editTextG.setText(previousString[2], TextView.BufferType.NORMAL);
                        return;
                    }
                    int sliderValueG = Integer.parseInt(editTextValue);
                    slider3ColorG.setValue(sliderValueG);
                    // Same pattern as red, replacing the green byte, bits 8–15.
                    colorARGB = (getColor() & 0xffff00ff | sliderValueG << 8);
                    setNewColor(colorARGB, false);
                } else {
                    previousString[2] = String.valueOf(editTextG.getText());
                }
                break;
            case R.id.appwidget_edit_colorB:
                if (!hasFocus) {
                    editTextValue = String.valueOf(editTextB.getText());
                    if (editTextValue.length() == 0 && previousString[3].length() != 0) {
                        // Set text to previous one
                        editTextB.setText(previousString[3], TextView.BufferType.NORMAL);
                        return;
                    }
                    int sliderValueB = Integer.parseInt(editTextValue);
                    slider4ColorB.setValue(sliderValueB);
                    // Same pattern, replacing the blue byte, the low eight bits.
                    colorARGB = (getColor() & 0xffffff00 | sliderValueB);
                    setNewColor(colorARGB, false);
                } else {
                    previousString[3] = String.valueOf(editTextB.getText());
                }
                break;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        if (id == R.id.widgetcolorpicker_alphaCheckered) {
            if (event.getAction() != MotionEvent.ACTION_MOVE //If event is NOT a MOVE action
                    && event.getAction() != MotionEvent.ACTION_DOWN //AND is NOT a DOWN action
                    && event.getAction() != MotionEvent.ACTION_UP) {//AND is NOT a UP action
                return false;
            }

            float eventY = event.getY();
            if (eventY < 0.f) {
                eventY = 0.f;
            }
            // Clamped just below the height so the bottom edge gives alpha 0. On a 200px strip, y
            // 100 gives round(127.5) = 128.
            if (eventY > viewAlphaCheckered.getMeasuredHeight()) {
                eventY = viewAlphaCheckered.getMeasuredHeight() - .001f;
            }
            int alpha = Math.round(255.f - ((255.f / viewAlphaCheckered.getMeasuredHeight()) * eventY));
            setAlpha(alpha);

            moveAlphaCursor();
            // Only alpha changed, so the HSV state and the other cursors stay as they are.
            int currentColor = (alpha << 24 | (getColor() & 0xffffff));
            viewNewColor.setBackgroundColor(currentColor);
        } else if (id == R.id.widgetcolorpicker_viewHue) {
            if (event.getAction() != MotionEvent.ACTION_MOVE
                    && event.getAction() != MotionEvent.ACTION_DOWN
                    && event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            float eventY = event.getY();
            if (eventY < 0.f) {
                eventY = 0.f;
            }
            if (eventY > viewHue.getMeasuredHeight()) {
                eventY = viewHue.getMeasuredHeight() - .001f; // to avoid reaching 360
            }
            // The top edge gives 360, which becomes 0, and the bottom approaches 0 from above. On
            // a 180px strip, y 45 gives 360 − 90 = 270.
            float hue = 360.f - 360.f / viewHue.getMeasuredHeight() * eventY;
            if (hue == 360.f) {
                hue = 0.f;
            }
            setHue(hue);

            viewSatVal.setHue(getHue());
            moveCursor();
            viewNewColor.setBackgroundColor(getColor());
            // The alpha gradient follows the new hue.
            updateAlphaView();
        } else if (id == R.id.widgetcolorpicker_viewSatBri) {
            if (event.getAction() != MotionEvent.ACTION_MOVE
                    && event.getAction() != MotionEvent.ACTION_DOWN
                    && event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            float eventX = event.getX();
            float eventY = event.getY();
            if (eventX < 0.f) {
                eventX = 0.f;
            }
            // Clamped to the full size inclusive, so saturation can reach 1 and value can reach 0.
            if (eventX > viewSatVal.getMeasuredWidth()) {
                eventX = viewSatVal.getMeasuredWidth();
            }
            if (eventY < 0.f) {
                eventY = 0.f;
            }
            if (eventY > viewSatVal.getMeasuredHeight()) {
                eventY = viewSatVal.getMeasuredHeight();
            }

            // With a 200px square, x 50 and y 150 give sat 0.25 and val 1 − 0.75 = 0.25.
            float sat = 1.f / viewSatVal.getMeasuredWidth() * eventX;
            float val = 1.f - 1.f / viewSatVal.getMeasuredHeight() * eventY;

            setSat(sat);
            setVal(val);
            moveTarget();
            viewNewColor.setBackgroundColor(getColor());
        } else {
            return false;
        }

        // All three touch areas end here, pushing the new colour into the sliders and the text
        // fields.
        setSeekBars(true);
        return true;
    }

    @Override
    public void onValueChange(Slider slider, float sliderValue, boolean fromUser){
        // Only user drags act. setValue calls from setSeekBars and the focus handler are not user
        // changes and are ignored, which prevents feedback loops.
        if (fromUser) {
            int intValue = (int) sliderValue;
            int colorARGB;
            switch (slider.getId()) {
                case R.id.slider1_A_Color:
                    // The alpha slider follows the same path as typed alpha: alpha is set directly
                    // and HSV is left unchanged.
                    alpha = intValue;
                    editTextA.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    colorARGB = (getColor() & 0x00ffffff | alpha << 24);
                    viewNewColor.setBackgroundColor(colorARGB);
                    moveAlphaCursor();
                    break;
                case R.id.slider2_R_Color:
                    editTextR.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    colorARGB = (getColor() & 0xff00ffff | intValue << 16);
                    // setNewColor with true rewrites all four text fields from the rebuilt colour.
                    setNewColor(colorARGB, true);
                    break;
                case R.id.slider3_G_Color:
                    editTextG.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    colorARGB = (getColor() & 0xffff00ff | intValue << 8);
                    setNewColor(colorARGB, true);
                    break;
                case R.id.slider4_B_Color:
                    editTextB.setText(String.valueOf(intValue), TextView.BufferType.EDITABLE);
                    colorARGB = (getColor() & 0xffffff00 | intValue);
                    setNewColor(colorARGB, true);
                    break;
            }
        }
    }

    /**
     * Must be called to show the dialog, since the constructor only builds it.
     */
    public void show() {
        dialog.show();
    }

    /**
     * onOk receives the final ARGB colour. onCancel is called from the Cancel button and when the
     * dialog is cancelled.
     */
    public interface OnColorPickerListener {
        void onCancel(WidgetColorDialog dialog);

        void onOk(WidgetColorDialog dialog, int color);
    }
}
