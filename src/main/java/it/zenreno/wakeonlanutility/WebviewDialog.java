/*
 * Builds and shows an AlertDialog whose message is HTML in a WebView, after expanding {@type/name}
 * resource placeholders in that HTML. getStringStr scans the text and swaps in string, color,
 * array-element or dimension values. For strings it calls getStringInt, which loads the resource
 * and feeds it back to getStringStr, so placeholders nested inside strings are expanded
 * recursively. performAlertDialogMessageWebview loads the result and wires pinch, double-tap and
 * +/- button zoom. The zoom fields are shared by the gesture listeners, the buttons and
 * setZoomindex.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebviewDialog{
	/**
	 * Text zoom in percent as given to WebSettings.setTextZoom; mScaleFactor below is kept at this
	 * value divided by mScaleIndex, so a zoom of 100 is stored as 1000.
	 */
	public int zoomindex = 100, zoomdefaultindex = 100;
	public float mScaleFactor = 3.5f;
	public final float mScaleIndex = 0.1f;
	public final String transparentColor = "";
	public final boolean useZoomButtons = true;
	public final boolean useFullWindowWidth = true;
	public WebSettings webSet;
	public WebView webView;
	public ScaleGestureDetector mScaleDetector;
	public GestureDetector gestureDetector;

	/**
	 * Each Object[] serves one nesting level: the first array's elements become this string's
	 * format arguments, and the remaining arrays go to placeholders found inside the result. With
	 * no arrays the string is read as is.
	 */
	public static String getStringInt(Context c, int resId, Object[]... formatArgs) {
		String rtnString = "";

		if (formatArgs.length == 0) {
			rtnString = c.getString(resId);
		} else {
			rtnString = c.getString(resId, formatArgs[0]);
		}

		if (formatArgs.length > 1) {
			rtnString = getStringStr(c, rtnString, Arrays.copyOfRange(formatArgs, 1, formatArgs.length));
		} else {
			rtnString = getStringStr(c, rtnString);
		}

		return rtnString;
	}

	public static String getStringStr(Context c, String str, Object[]... formatArgs) {
		String rtnString = str;

		String sResId, sColor = "";

		int resId;

		// Matches '{@' up to the next '}', e.g. '{@string/app_name}'. The matcher scans the
		// original str while replacements go into rtnString, and String.replace swaps every copy,
		// so a repeated placeholder is resolved on its first match.
		Pattern pattern = Pattern.compile("\\{@[^\\}]*\\}");
		Matcher matcher = pattern.matcher(str);

		while (matcher.find()) {
			String sRes = matcher.group(0);
			if(sRes != null) {
				MyDebug.Log_d("_____S______", sRes);
				sResId = sRes.replace("{","");
				sResId = sResId.replace("}","");
			} else
				sResId = null;

			String resType = null;
			if (sResId != null) {
				// The type is the text between '@' and the first '/', lower-cased; a placeholder
				// needs a '/' for this substring to succeed.
				resType = sResId.substring(1, sResId.indexOf("/"));
				resType = resType.toLowerCase();
			}

			MyDebug.Log_d("__RESID___", "resId = " + 0 + " - sResId = " + sResId +
					" - resType = " + resType);

			if (resType != null) {
				switch (resType) {
					case "string":
						// getIdentifier returns 0 when no resource matches, and then the
						// placeholder stays in the text.
						resId = c.getResources().getIdentifier(sResId, resType, c.getPackageName());
						if (resId != 0) {
							if(formatArgs.length > 0) {
								rtnString = rtnString.replace(sRes, getStringInt(c, resId, formatArgs));
							} else {
								rtnString = rtnString.replace(sRes, getStringInt(c, resId));
							}
						}
						break;
					case "color":
						// Unlike the string case, an unknown color still replaces the placeholder,
						// with an empty string.
						sColor = "";
						final int separatorPos = sResId.indexOf(".");
						// a ".1" suffix drops the alpha part of a #AARRGGBB color
						if (separatorPos != -1) {
							// With a suffix the leading '@' is dropped: '@color/accent.1' gives
							// name 'color/accent' and suffix '1'.
							final String sResourceName = sResId.substring(1, separatorPos);
							final String sResType = sResId.substring(separatorPos+1);
							resId = c.getResources().getIdentifier(sResourceName, resType, c.getPackageName());

							if (resId != 0) {
								sColor = c.getString(resId);

								MyDebug.Log_d("__COLOR___", "resId = " + resId + " -> sResId = " + sResId + " -> resType = " + resType +
										" -> colorHex = " + sColor);

								// Only a nine-character '#AARRGGBB' value is cut, e.g. '#80112233'
								// becomes '#112233'; any other suffix keeps the full value.
								if(sResType.equalsIgnoreCase("1") && sColor.length() == 9) {
									sColor = sColor.substring(0, 1).concat(sColor.substring(3));
								}
							}
						} else {
							resId = c.getResources().getIdentifier(sResId, resType, c.getPackageName());

							if (resId != 0) {
								sColor = c.getString(resId);

								MyDebug.Log_d("__COLOR___", "resId = " + resId + " -> sResId = " + sResId + " -> resType = " + resType +
										" -> colorHex = " + sColor);
							}
						}
						rtnString = rtnString.replace(sRes, sColor);
						break;
					case "array":
						// '{@array/labels.2}' selects element 2 of a string array; without a '.'
						// or with an empty index the placeholder stays.
						int separatorPosA = sResId.indexOf(".");

						if (separatorPosA != -1) {
							final String sResourceName = sResId.substring(1, separatorPosA);
							final String sResType = sResId.substring(separatorPosA+1);

							if (sResType.length() > 0) {

								resId = c.getResources().getIdentifier(sResourceName, resType, c.getPackageName());

								if (resId != 0) {
									String[] sStringArray = c.getResources().getStringArray(resId);
									// The index must be decimal for parseInt; an index past the
									// end leaves the placeholder unchanged.
									int iResType = Integer.parseInt(sResType);

									if (iResType < sStringArray.length ) {
										String sArrayElement = sStringArray[iResType];

										MyDebug.Log_d("__ARRAY___", resId + " - " + sResId + " - " + resType +
												" - " + sResourceName + " - " + sResType +
												" - " + sArrayElement);

										rtnString = rtnString.replace(sRes, sArrayElement);
									}
								}
							}
						}
						break;
					case "dimen":
						int separatorPosD = sResId.indexOf(".");
						if (separatorPosD != -1) {
							final String sResourceName = sResId.substring(1, separatorPosD);
							final String sResType = sResId.substring(separatorPosD+1);
							resId = c.getResources().getIdentifier(sResourceName, resType, c.getPackageName());

							if (resId != 0) {
								// A '.1' suffix inserts the raw resource text, unit included; any
								// other suffix leaves the placeholder.
								if (sResType.equalsIgnoreCase("1")) {
									rtnString = rtnString.replace(sRes, c.getString(resId));
								}
							}
						} else {
							resId = c.getResources().getIdentifier(sResId, resType, c.getPackageName());

							if (resId != 0) {
								String sValue = c.getString(resId);
								if(sValue.toLowerCase().contains("dip") || sValue.toLowerCase().contains("dp") || sValue.toLowerCase().contains("sp")) {

									// Strips every letter, parses the number, multiplies by screen
									// density and adds 0.5 before truncating, which rounds:
									// '10.0dip' at density 1.5 gives (int)15.5 = 15, so '15px'. sp
									// values use the same density.
									int pixels = (int)(Float.parseFloat(sValue.toLowerCase().replaceAll("([a-z])", "")) * c.getResources().getDisplayMetrics().density + 0.5f);

									MyDebug.Log_d("___PIXELS____", String.valueOf(pixels));

									rtnString = rtnString.replace(sRes, pixels + "px");
								} else if(sValue.toLowerCase().contains("%")) {

									// Fractions are truncated to a whole percent, e.g. '50.5%'
									// gives '50%'; values in other units keep the placeholder.
									int percent = (int) Float.parseFloat(sValue.toLowerCase().replaceAll("%", ""));

									rtnString = rtnString.replace(sRes,percent + "%");
								}
							}
						}
						break;
					case "style":
						// style placeholders are only resolved and logged, not replaced
						int separatorPosS = sResId.indexOf("#");
						if (separatorPosS != -1) {
							final String sResourceName = sResId.substring(1, separatorPosS);
							final String sResType = sResId.substring(separatorPosS+1);

							if (sResType.length() > 0) {
								resId = c.getResources().getIdentifier(sResourceName, resType, c.getPackageName());

								MyDebug.Log_d("__STYLE1___", resId + " - " + sResId + " - " + resType +
										" - " + sResourceName + " - " + sResType);

								if (resId != 0) {
									TypedValue typedValue = new TypedValue();
									Resources.Theme theme = c.getTheme();
									theme.resolveAttribute(R.attr.imageButtonStyle, typedValue, true);
									int data = typedValue.data;
									MyDebug.Log_d("__TypedValue__", typedValue + " - " + data + " - " + theme);

									TypedArray ta = c.obtainStyledAttributes(resId, new int[]{android.R.attr.background});
									MyDebug.Log_d("__TypedArray ta__", ta.length() + " - " + ta);
									int backgroundResId = ta.getResourceId(0, android.R.color.black);
									MyDebug.Log_d("__colorStateList__", backgroundResId + " - " + Color.alpha(backgroundResId) + "." +
											Color.red(backgroundResId) + "." + Color.green(backgroundResId) + "." +
											Color.blue(backgroundResId));
									ta.recycle();
								}
							}
						}
						break;
				}
			}
		}

		return rtnString;
	}

	/**
	 * Order matters: detectors and WebView are built first, then the dialog is shown, and only
	 * after show are the window size and the zoom button listeners set.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void performAlertDialogMessageWebview(final Context c, final String sMsg, final String sTitle) {
		mScaleDetector = new android.view.ScaleGestureDetector(c, new android.view.ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				mScaleFactor *= detector.getScaleFactor();
				// Clamps the accumulator to 350..3050 so text zoom stays within 35..305 percent;
				// e.g. from 1000 a pinch factor of 1.2 gives 1200, a zoom of 120.
				mScaleFactor = Math.max(mScaleIndex * 3500, Math.min(mScaleFactor, mScaleIndex * 30500));
				zoomindex = (int) (mScaleFactor * 0.1f);
				webSet.setTextZoom(zoomindex);
				return true;
			}

			@Override
			public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(android.view.ScaleGestureDetector detector) {
			}
		});

		gestureDetector = new android.view.GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {

				setZoomindex(zoomdefaultindex);
				return true;
			}
		});

		// Built on the application context, so the link handlers add FLAG_ACTIVITY_NEW_TASK, which
		// starting an activity from a non-activity context requires.
		webView = new WebView(c.getApplicationContext());
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setScrollbarFadingEnabled(false);
		webView.clearCache(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		//Links open outside the dialog
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					MyDebug.Log_d("__shouldOverrideUrlLoading request__", view + " - " + request.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				}
				// Returning true keeps the WebView from loading the link itself.
				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MyDebug.Log_d("__shouldOverrideUrlLoading url__", view + " - " + url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
				return true;
			}
		});

		//Webview settings
		webSet = webView.getSettings();
		// Scripts, file and content access and network loads are off, so the page is limited to
		// the inline HTML and the android_res resources reached through the base URL.
		webSet.setJavaScriptEnabled(false);
		webSet.setUseWideViewPort(false);
		webSet.setAllowContentAccess(false);
		webSet.setAllowFileAccess(false);
		webSet.setBlockNetworkLoads(true);
		webSet.setGeolocationEnabled(false);

		// No argument arrays are passed, so nested strings are read as they are, without formatting.
		String sHTML = getStringStr(c, sMsg);
		// The base URL lets relative image names such as 'icon.png' resolve to drawable resources.
		webView.loadDataWithBaseURL("file:///android_res/drawable/", sHTML, "text/html",
				"utf-8", null);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(sTitle)
				.setView(webView)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(true)
				.setNeutralButton(android.R.string.yes, (dialogInterface, which) -> { });
		if (useZoomButtons) {
			zoomindex = webSet.getTextZoom();
			zoomdefaultindex = zoomindex;
			mScaleFactor = zoomindex / mScaleIndex;

			//Zoom with two fingers on screen, reset with a double tap
			webView.setOnTouchListener((view, event) -> {
				mScaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
				// Returning false lets the WebView still scroll and handle the touch after both
				// detectors have seen it.
				return false;
			});

			// Null listeners only make the buttons appear.
			builder.setPositiveButton("+",  null);
			builder.setNegativeButton("-",  null);
		}
		AlertDialog alert = builder.create();

		alert.show();

		if (useFullWindowWidth) {
			Window window = alert.getWindow();
			if (window != null) {
				int iDeviceDPWidth = Utils.GetDeviceDPWidth(c);
				MyDebug.Log_d("__dpiWidth__", String.valueOf(iDeviceDPWidth));

				// The display metrics are only logged; the width choice rests on the dp width
				// alone.
				DisplayMetrics outMetrics = new DisplayMetrics();
				WindowManager wm = ( WindowManager ) c.getSystemService( Context.WINDOW_SERVICE );
				if (wm != null) {
					wm.getDefaultDisplay().getMetrics(outMetrics);
					MyDebug.Log_d("__getWidth__", String.valueOf(outMetrics.widthPixels));
					int layoutWidth = WindowManager.LayoutParams.MATCH_PARENT;
					// Narrower screens fill the width, wider ones wrap the content.
					if (iDeviceDPWidth > 900) {
						layoutWidth = WindowManager.LayoutParams.WRAP_CONTENT;
					}
					window.setLayout(layoutWidth, WindowManager.LayoutParams.WRAP_CONTENT);
				}
			}
		}

		if (transparentColor.length() > 0) {
			Window window = alert.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(transparentColor)));
			}
		}

		if (useZoomButtons) {
			//The zoom buttons get their own listeners after show, so the dialog stays open
			Button buttonDown = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
			buttonDown.setOnClickListener(view -> {
                // Steps of 5 down to a floor of 35, as 40 is the last value allowed to step; this
                // matches the pinch minimum.
                if(zoomindex >= 40) {
                    zoomindex = zoomindex - 5;
                    setZoomindex(zoomindex);
                }
            });

			Button buttonUp = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			buttonUp.setOnClickListener(view -> {
                // Steps of 5 up to 305, the same ceiling as pinch zoom.
                if(zoomindex <= 300) {
                    zoomindex = zoomindex + 5;
                    setZoomindex(zoomindex);
                }
            });
		}
	}

	/**
	 * Rescales mScaleFactor along with the text zoom so the next pinch continues from here, e.g.
	 * 120 becomes 1200.
	 */
	private void setZoomindex(int zoom) {
		zoomindex = zoom;
		mScaleFactor = zoomindex / mScaleIndex;
		webSet.setTextZoom(zoomindex);
		webView.computeScroll();
	}
}
