/*
 * Lets the user configure one home-screen memo widget: it picks a background color, transparency
 * and, depending on the widget type, a text size and a single memo, then shows a live preview of
 * the result. loadWidgetItem works out the widget id and type from the launching intent and loads
 * any stored settings into widgetItem. setupViews wires the controls, and every control change
 * writes into widgetItem and calls refreshPreview. refreshPreview inflates the type's preview
 * layout once, then redraws it from widgetItem. saveWidget stores widgetItem, redraws the real
 * widget and returns the id to the widget host.
 */
package com.evmevik.smemoFree.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.WidgetItem;
import com.evmevik.smemoFree.data.WidgetType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.ColorSelectView;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.receiver.SMemoWidgetType1BlueProvider;
import com.evmevik.smemoFree.receiver.SMemoWidgetType2Provider;
import com.evmevik.smemoFree.receiver.SMemoWidgetType3Provider;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.WidgetUtil;

public class WidgetConfigureTypeActivity extends Activity {
    public WidgetConfigureTypeActivity() {
    }

    /**
     * Pads the content root by the system bar insets so the dialog content is not drawn under the
     * status or navigation bars. It returns the insets unconsumed so child views still receive
     * them.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsetsCompat;
    }

    /**
     * The five color swatches, in the order of their ids; a swatch's array index is the color
     * index saved in widgetItem.
     */
    View[] colorViews;
    /**
     * The swatch currently checked; refreshPreview reads its id to work out the color index, so it
     * must be set before any non-alpha refresh.
     */
    View selectedColorView;
    /**
     * Root of the inflated preview; null until the first refreshPreview inflates it, and reset to
     * null in onNewIntent so the next refresh inflates the layout for the new type.
     */
    View previewLayout;
    TextView memoSelectText;
    ImageView bgImage;
    ImageView logoImage;
    TextView titleText;
    ImageView newIcon;
    ImageView searchIcon;
    ImageView setIcon;
    ListView messageList;

    /**
     * Widget id from the launching intent; stays -1 if the intent carried no extras.
     */
    int widgetId = -1;
    /**
     * Background alpha in the 0..255 range; 0xB3 (179) matches a transparency slider position of
     * 70 percent.
     */
    int alpha = 0xB3;
    /**
     * Set on the first touch-down on the text size bar; the move handler only snaps the bar once
     * this is true.
     */
    boolean fontTouching;

    WidgetItem widgetItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_widget_configure);
        // Insets are applied to the content root before the views are set up.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), WidgetConfigureTypeActivity::applyInsets);
        // widgetItem must be loaded before setupViews, which reads its alpha, color, type, memo
        // and font size.
        loadWidgetItem(getIntent());
        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can target a different widget, possibly of another type.
        Log.e("onNewIntent::" + intent);
        loadWidgetItem(intent);
        // The old preview is detached and every cached child view cleared, because refreshPreview
        // only looks up a child view while its field is null; otherwise it would keep drawing into
        // the detached layout of the previous type.
        if (previewLayout != null) {
            ((FrameLayout) findViewById(R.id.preview_root)).removeView(previewLayout);
            previewLayout = null;
            bgImage = null;
            logoImage = null;
            titleText = null;
            newIcon = null;
            searchIcon = null;
            setIcon = null;
            messageList = null;
        }
        setupViews();
    }

    void loadWidgetItem(Intent intentV) {
        // TYPE1 is the fallback when there are no extras or the provider class matches none of the
        // three known providers.
        WidgetType widgetType = WidgetType.WIDGET_TYPE1;
        Bundle extras = intentV.getExtras();
        Log.e("extras::" + extras);
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The widget type is chosen by the class name of the provider that owns this widget
            // id.
            String className = AppWidgetManager.getInstance(this)
                    .getAppWidgetInfo(widgetId).provider.getClassName();
            Log.e("className::" + className);
            if (SMemoWidgetType1BlueProvider.class.getName().equals(className)) {
                widgetType = WidgetType.WIDGET_TYPE1;
            } else if (SMemoWidgetType2Provider.class.getName().equals(className)) {
                widgetType = WidgetType.WIDGET_TYPE2;
            } else if (SMemoWidgetType3Provider.class.getName().equals(className)) {
                widgetType = WidgetType.WIDGET_TYPE3;
            }
            Log.e("widgetType::" + widgetType);
        }
        Log.e("mAppWidgetId::" + widgetId);
        widgetItem = new WidgetItem(widgetId, widgetType);
        // Settings already stored for this id take priority over the fresh defaults, so reopening
        // the configuration shows the saved choices, including the saved type.
        WidgetItem oldWidgetItem = WidgetUtil.getWidgetItem(this, widgetId);
        if (oldWidgetItem != null) {
            widgetItem = new WidgetItem(oldWidgetItem);
        } else {
            widgetItem = new WidgetItem(widgetId,widgetType);
        }
    }

    /**
     * Persists widgetItem under widgetId, redraws the real widget and finishes with RESULT_OK plus
     * the widget id, which the widget host expects before it keeps the widget.
     */
    void saveWidget() {
        if (widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE1) {
            CommonUtility.TrackerLabel.WIDGET_TYPE1.value();
        } else if (widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE2) {
            CommonUtility.TrackerLabel.WIDGET_TYPE2.value();
        } else if (widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE3) {
            CommonUtility.TrackerLabel.WIDGET_TYPE3.value();
        }

        // Settings are stored before the update calls.
        WidgetUtil.addWidget(this, widgetId, widgetItem);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Type 1 widgets have their own update path; types 2 and 3 share updateAppWidget.
        if(widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE1) {
            WidgetUtil.updateWidgetType1(this, appWidgetManager, widgetId);
        } else {
            WidgetUtil.updateAppWidget(this, appWidgetManager, widgetId);
        }
        Intent ret = new Intent();
        ret.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, ret);
        finish();
    }


    /**
     * Wires every control from the current widgetItem and runs the first preview refresh through
     * the initial swatch click.
     */
    void setupViews() {
        // Until saveWidget runs, leaving the screen by cancel or back reports RESULT_CANCELED to
        // the widget host.
        setResult(RESULT_CANCELED);

        // Copies the stored alpha so a refresh triggered before the slider moves keeps the saved
        // value.
        alpha = widgetItem.getAlpha();

        colorViews = new View[5];
        colorViews[0] = findViewById(R.id.csv_color1);
        colorViews[1] = findViewById(R.id.csv_color2);
        colorViews[2] = findViewById(R.id.csv_color3);
        colorViews[3] = findViewById(R.id.csv_color4);
        colorViews[4] = findViewById(R.id.csv_color5);
        for (int i = 0; i < colorViews.length; i++) {
            // Each click checks the tapped swatch, unchecks the previous one and redraws
            // everything that depends on color.
            colorViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorSelectView) v).setChecked(true);
                    // When the tapped swatch is already the selected one, it is not unchecked
                    // again.
                    if (selectedColorView != null && selectedColorView != v) {
                        ((ColorSelectView) selectedColorView).setChecked(false);
                    }
                    selectedColorView = v;
                    refreshPreview(false);
                }
            });
            ((ColorSelectView) colorViews[i]).setChecked(false);
        }

        final TextView tv = (TextView) findViewById(R.id.seek_value);
        SeekBar ts = (SeekBar) findViewById(R.id.sb_trans);
        ts.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tv.setText(Integer.toString(progress) + "%");
                // Converts the slider percent to 0..255 with rounding: 70 gives (70*255+50)/100 =
                // 179, 100 gives 255, and 0 maps straight to 0.
                alpha = progress > 0 ? (progress * 255 + 50) / 100 : 0;
                // The cap only matters if the bar's maximum lets progress exceed 100.
                if(alpha > 255) alpha = 255;
                // Only alpha changed, so refreshPreview skips the color and icon work.
                refreshPreview(true);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The reverse of the slider formula, truncating: 179 gives 17900/255 = 70, so the stored
        // alpha returns to the same slider position.
        int alphaPercent = (widgetItem.getAlpha()*100)/255;
        Log.e("alpha::"+alphaPercent + ", "+widgetItem.getAlpha());
        // An alpha outside 0..255 would give a percent outside the slider range, so it falls back
        // to 100.
        if(alphaPercent < 0 || alphaPercent > 100) alphaPercent = 100;
        ts.setProgress(alphaPercent);

        // set initial selected color
        int colorIndex = widgetItem.getColorIndex();
        // A stored index outside the five swatches falls back to the first color.
        if(colorIndex < 0 || colorIndex >= colorViews.length) colorIndex = 0;
        // selectedColorView is set before the click, so the click handler sees it as the same view
        // and does not uncheck anything.
        selectedColorView = colorViews[colorIndex];
        // The programmatic click checks the swatch and triggers the first full refreshPreview,
        // which also inflates the preview.
        selectedColorView.performClick();

        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWidget();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // select memo
        View memoLayout = findViewById(R.id.memo_select_layout);
        if(widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE2) {
            memoLayout.setVisibility(View.VISIBLE);
            memoSelectText = (TextView) findViewById(R.id.tv_select_memo);
            memoSelectText.setText(R.string.widget_select_memo_hint);
            memoSelectText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WidgetConfigureTypeActivity.this, WidgetMemoSelectListActivity.class);
                    // Request code 1001 is the code onActivityResult checks for a picked memo.
                    startActivityForResult(intent, 1001);
                }
            });

            // The stored memo is found by its RTF id, then loaded by its numeric id, so the label
            // shows the memo already linked to this widget.
            if (widgetItem.getMemoRTFid() != null && !widgetItem.getMemoRTFid().isEmpty()) {
                Log.e("RTFid::"+widgetItem.getMemoRTFid());
                MemoDB mdb = new MemoDB(this);
                int memoId = mdb.getMemoIdFromRtfID(widgetItem.getMemoRTFid());
                Log.e("RTFid::"+memoId);
                MemoItem memoItem = mdb.getDataFromMemoID(memoId);
                if (memoItem != null) {
                    // The label text is the memo title; without a title it is a fixed string for
                    // locked memos or the memo content.
                    String titleText = null;
                    if (memoItem.getTitle() != null && !memoItem.getTitle().isEmpty()) {
                        titleText = memoItem.getTitle();
                    } else {
                        if (memoItem.isRtxExtend()) {
                            titleText = getString(R.string.lock_memo_display_string);
                        } else {
                            titleText = memoItem.getContentData();
                        }
                    }
                    // Only the first line is kept, with "..." when anything follows the newline:
                    // "Buy milk\nEggs" becomes "Buy milk...", while "Buy milk\n" stays "Buy milk".
                    int index = titleText.indexOf("\n");
                    if (index >= 0) {
                        titleText = titleText.substring(0, index)+ (titleText.length()-1>index?"...":"");
                    }
                    // The text is HTML-escaped before being wrapped in underline tags, so
                    // characters such as < in a memo show literally instead of being parsed as
                    // markup.
                    titleText = "<u>" + Html.escapeHtml(titleText) + "</u>";
                    memoSelectText.setText(Html.fromHtml(titleText));
                }
            }
        } else {
            memoLayout.setVisibility(View.GONE);
        }

        // text size
        LinearLayout textSizeLayout = (LinearLayout) findViewById(R.id.text_size_layout);
        // Type 1 has no message text, so only types 2 and 3 offer a text size.
        if(widgetItem.getWidgetType() != WidgetType.WIDGET_TYPE1) {
            textSizeLayout.setVisibility(View.VISIBLE);
            final SeekBar fontSeekBar = (SeekBar) findViewById(R.id.sb_text_size);
            // Makes the bar behave as three stops, 0 small, 50 medium and 100 large, stored as
            // font sizes 0, 1 and 2.
            fontSeekBar.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionevent) {
                    switch (motionevent.getAction()) {
                        case MotionEvent.ACTION_MOVE: {
                            // While dragging, the size changes only when a boundary is crossed:
                            // medium is entered above 33 from small or below 67 from large, and
                            // left at 33 or below, or at 67 or above.
                            if(fontTouching) {
                                Log.d("tzSeekBar onTouch ACTION_MOVE");
                                int fontSizeType = widgetItem.getFontSize();
                                if(fontSizeType == 0) {//sm
                                    if(fontSeekBar.getProgress() > 33) {//md
                                        widgetItem.setFontSize(1);
                                        fontSeekBar.setProgress(50);
                                        refreshPreview(false);
                                    }
                                } else if(fontSizeType == 1) {//md
                                    if(fontSeekBar.getProgress() <= 33) {//sm
                                        widgetItem.setFontSize(0);
                                        fontSeekBar.setProgress(0);
                                        refreshPreview(false);
                                    } else if(fontSeekBar.getProgress() >= 67) {//lg
                                        widgetItem.setFontSize(2);
                                        fontSeekBar.setProgress(100);
                                        refreshPreview(false);
                                    }
                                } else{//lg
                                    if(fontSeekBar.getProgress() < 67) {//md
                                        widgetItem.setFontSize(1);
                                        fontSeekBar.setProgress(50);
                                        refreshPreview(false);
                                    }
                                }
                            }
                        }
                        // Down and move events return false so the SeekBar still handles them and
                        // moves its thumb.
                        break;

                        case MotionEvent.ACTION_DOWN: {
                            Log.d("tzSeekBar onTouch ACTION_DOWN");
                            fontTouching = true;
                        }
                        break;

                        case MotionEvent.ACTION_UP : {
                            Log.d("tzSeekBar onTouch ACTION_UP"+fontSeekBar.getProgress());
                            // On release the nearest stop wins with wider limits than while
                            // dragging: below 30 is small, above 70 is large, anything from 30 to
                            // 70 is medium.
                            if(fontSeekBar.getProgress() < 30) {//sm
                                fontSeekBar.setProgress(0);
                                widgetItem.setFontSize(0);
                                refreshPreview(false);
                            } else if(fontSeekBar.getProgress() > 70) {//lg
                                fontSeekBar.setProgress(100);
                                widgetItem.setFontSize(2);
                                refreshPreview(false);
                            } else {//md
                                fontSeekBar.setProgress(50);
                                widgetItem.setFontSize(1);
                                refreshPreview(false);
                            }
                        }
                        // Returning true consumes the up event, so the SeekBar does not process
                        // the release after the thumb has been snapped.
                        return true;
                    }
                    return false;
                }
            });
            fontSeekBar
                    .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            fontSeekBar.setProgress(progress);
                        }
                    });
            // Places the thumb on the stop for the stored size; any unknown value is shown at the
            // large stop.
            switch (widgetItem.getFontSize()) {
                case 0://sm
                    fontSeekBar.setProgress(0);
                    break;
                case 1://md
                    fontSeekBar.setProgress(50);
                    break;
                case 2://lg
                    fontSeekBar.setProgress(100);
                    break;
                default:
                    fontSeekBar.setProgress(100);
                    break;
            }
        } else {
            textSizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the preview from widgetItem. With alphaChanged true only the background alpha and
     * the list are refreshed; otherwise the color index is recomputed from the selected swatch and
     * every colored image and text is reapplied.
     */
    void refreshPreview(boolean alphaChanged) {
        CharSequence memoTitle = null;
        switch(widgetItem.getWidgetType()) {
            // Only type 2 replaces the preview title, with the selected-memo heading.
            case WIDGET_TYPE2:
                inflateType2Preview(alphaChanged);
                memoTitle = getText(R.string.widget_select_memo_title);
                break;
            case WIDGET_TYPE3:
                inflateType3Preview(alphaChanged);
                break;
            default:
                inflateType1Preview(alphaChanged);
                break;
        }
        // Child views are looked up once per inflated layout; an id missing from a type's layout
        // stays null and the null checks below skip it.
        if (bgImage == null) bgImage = (ImageView) previewLayout.findViewById(R.id.widget_bg);
        if(logoImage == null) logoImage = (ImageView) previewLayout.findViewById(R.id.widget_logo);
        if(titleText == null) titleText = (TextView) previewLayout.findViewById(R.id.widget_title);
        if(newIcon == null) newIcon = (ImageView) previewLayout.findViewById(R.id.btn_new);
        if(searchIcon == null) searchIcon = (ImageView) previewLayout.findViewById(R.id.btn_search);
        if(setIcon == null) setIcon = (ImageView) previewLayout.findViewById(R.id.btn_set);
        if(messageList == null) messageList = (ListView) previewLayout.findViewById(R.id.widget_message_list);

        // Alpha is written on every refresh, so a color change also keeps the current slider
        // value.
        widgetItem.setAlpha(alpha);

        if(!alphaChanged) {
            int colorIndex = 0;
            // Maps the swatch id back to its array index; an unknown id keeps index 0.
            switch(selectedColorView.getId()) {
                case R.id.csv_color1: colorIndex = 0; break;
                case R.id.csv_color2: colorIndex = 1; break;
                case R.id.csv_color3: colorIndex = 2; break;
                case R.id.csv_color4: colorIndex = 3; break;
                case R.id.csv_color5: colorIndex = 4; break;
            }
            widgetItem.setColorIndex(colorIndex);
            if(bgImage != null) {
                // Type 1 tints its background with the color resource, while types 2 and 3 swap in
                // a different background image.
                if(widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE1) {
                    bgImage.setColorFilter(getResources().getColor(widgetItem.getBgResId()));
                } else {
                    bgImage.setImageResource(widgetItem.getBgResId());
                }
            }
            if(logoImage != null) {
                logoImage.setImageResource(widgetItem.getLogoIconResId());
            }
            if(titleText != null) {
                if(memoTitle != null) titleText.setText(memoTitle);
                titleText.setTextColor(getResources().getColor(widgetItem.getTitleColorResId()));
            }
            if(newIcon != null) {
                newIcon.setImageResource(widgetItem.getPenIconResId());
            }
            if(searchIcon != null) {
                searchIcon.setImageResource(widgetItem.getSearchIconResId());
            }
            if(setIcon != null) {
                setIcon.setImageResource(widgetItem.getSetIconResId());
            }
        }
        if(bgImage != null) {
            // Alpha is applied after any new background image is set.
            bgImage.setImageAlpha(widgetItem.getAlpha());
        }
        if(messageList != null) {
            // A fresh adapter rebuilds the sample rows so they pick up the new color and font
            // size.
            messageList.setAdapter(new PreviewListAdapter());
        }
    }

    /**
     * Inflates the type 1 preview only on the first call, sizes the preview frame to the type 1
     * dimensions and attaches the preview; later calls do nothing until onNewIntent clears
     * previewLayout.
     */
    void inflateType1Preview(boolean alphaChanged) {
        if(previewLayout == null) {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            previewLayout = inflater.inflate(R.layout.layout_widget_type1, null);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview_root);
            FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            fparams.width = getResources().getDimensionPixelSize(R.dimen.widget_preview_type1_width);
            fparams.height = getResources().getDimensionPixelSize(R.dimen.widget_preview_type1_height);
            frameLayout.setLayoutParams(fparams);
            frameLayout.addView(previewLayout);
        }
    }

    /**
     * Same as the type 1 version, but with the type 2 layout and frame size.
     */
    void inflateType2Preview(boolean alphaChanged) {
        if(previewLayout == null) {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            previewLayout = inflater.inflate(R.layout.layout_widget_type2, null);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview_root);
            FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            fparams.width = getResources().getDimensionPixelSize(R.dimen.widget_preview_type2_width);
            fparams.height = getResources().getDimensionPixelSize(R.dimen.widget_preview_type2_height);
            frameLayout.setLayoutParams(fparams);
            frameLayout.addView(previewLayout);
        }
    }

    /**
     * Same as the type 1 version, but with the type 3 layout and frame size.
     */
    void inflateType3Preview(boolean alphaChanged) {
        if(previewLayout == null) {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            previewLayout = inflater.inflate(R.layout.layout_widget_type3, null);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview_root);
            FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            fparams.width = getResources().getDimensionPixelSize(R.dimen.widget_preview_type3_width);
            fparams.height = getResources().getDimensionPixelSize(R.dimen.widget_preview_type3_height);
            frameLayout.setLayoutParams(fparams);
            frameLayout.addView(previewLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the memo picker's request with the custom result code 10001; the standard
        // RESULT_OK does not match.
        if (requestCode == 1001 && resultCode == 10001) {
            String memoId = data.getStringExtra("RTF_ID");
            if (memoId != null && !memoId.isEmpty()) {
                // The picked RTF id is kept in widgetItem and written out only when the user
                // confirms with OK.
                widgetItem.setMemoRTFid(memoId);

                MemoDB mdb = new MemoDB(this);
                int id = mdb.getMemoIdFromRtfID(widgetItem.getMemoRTFid());
                Log.e("RTFid::"+id);
                MemoItem memoItem = mdb.getDataFromMemoID(id);
                // The label is rebuilt with the same first-line, escape and underline steps used
                // in setupViews.
                if (memoItem != null) {
                    String titleText = null;
                    if (memoItem.getTitle() != null && !memoItem.getTitle().isEmpty()) {
                        titleText = memoItem.getTitle();
                    } else {
                        if (memoItem.isRtxExtend()) {
                            titleText = getString(R.string.lock_memo_display_string);
                        } else {
                            titleText = memoItem.getContentData();
                        }
                    }
                    int index = titleText.indexOf("\n");
                    if (index >= 0) {
                        titleText = titleText.substring(0, index) + (titleText.length()-1>index ? "..." : "");
                    }
                    titleText = "<u>" + Html.escapeHtml(titleText) + "</u>";
                    memoSelectText.setText(Html.fromHtml(titleText));
                }
            }
        }
    }

    /**
     * Fills the preview list with fixed sample rows styled by the current widgetItem, so text size
     * and color changes show without real memo data.
     */
    class PreviewListAdapter extends BaseAdapter {
        @Override
        public MemoItem getItem(int position) {
            return null;
        }
        @Override
        public int getCount() {
            // Type 3 previews three sample rows, and every other type previews one.
            if(widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE3) {
                return 3;
            } else {
                return 1;
            }
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View ret = null;
            CharSequence text;
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Type 2 uses one message row without an icon; other types use list rows with an icon
            // and a sample text chosen by position.
            if(widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE2) {
                ret = inflater.inflate(R.layout.widget_type2_list_item, null);
                text = getText(R.string.widget_preview_type2_msg);
            } else {
                ret = inflater.inflate(R.layout.widget_type3_list_item, null);
                switch(position) {
                    case 1:
                        text = getText(R.string.widget_preview_type3_item2);
                        break;
                    case 2:
                        text = getText(R.string.widget_preview_type3_item3);
                        break;
                    case 0:
                    default:
                        text = getText(R.string.widget_preview_type3_item1);
                        break;
                }
                ImageView image = (ImageView) ret.findViewById(R.id.widget_memo_icon);
                image.setImageResource(widgetItem.getListIconResId());
                // The icon's vertical padding follows the chosen font size, keeping the icon in
                // line with larger or smaller text.
                int padding = getResources().getDimensionPixelSize(widgetItem.getFontSizePadding());
                image.setPadding(0, padding, 0, padding);
            }
            TextView msgText = (TextView) ret.findViewById(R.id.widget_memo_message);
            msgText.setText(text);
            msgText.setTextColor(getApplicationContext().getResources().getColor(widgetItem.getTitleColorResId()));
            // The dimension is read as pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                    widgetItem.getFontSizeDimen()));
            return ret;
        }
    }
}
