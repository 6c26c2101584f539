/*
 * Hosts dialogs in their own activity, configured either through static fields set before launch
 * or through a DialogBuilder registered under a numeric id. The static show and showById methods
 * store a custom view or layout resource, the ids of clickable views and an ActionListener; the
 * caller then starts the activity, for example with launch, and initContent reads those fields. A
 * DialogBuilder inflates the default dialog layout on construction and registers itself in the
 * shared builders map; its show starts the activity with the type and id as extras, which
 * initContent uses to look the builder back up. Because the setup lives in static fields, each
 * show call overwrites the previous one. Outside touches, Back handling and the exit animation are
 * then governed by the static flags and the builder's settings.
 */
package com.telralor.game.ui.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.ActivityRoot;
import com.telralor.game.ui.action.OnWheelChangedListener;
import com.telralor.game.ui.action.StringWheelAdapter;
import com.telralor.game.ui.action.WheelView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DialogActivity extends ActivityRoot {
	
    /**
     * Read in onTouchEvent: while true, a press outside the content container finishes the
     * activity.
     */
    private static boolean cancelOnTouchOutside = true;
    /**
     * While true, a press landing on the back button view finishes the activity.
     */
    private static boolean cancelOnBackOutside = false;
    private static int contentId = R.id.dialog_content;

    private boolean closing = false;
	/**
	 * TYPE_CONFIRM (0) selects the default layout with confirm and cancel rows wired to a
	 * DialogCallback; TYPE_GENERIC (1) uses the custom view or layout from the static show
	 * methods.
	 */
	public static class DialogType {
		public static int TYPE_GENERIC = 1;
		public static int TYPE_CONFIRM = 0;
	}
	private static final String KEY_TYPE = "type";
	private static final String KEY_DIALOG = "dialog";
	/**
	 * Seed for nextId; the first id handed out is 100.
	 */
	private static Integer idSeed = Integer.valueOf(100);
	private boolean landscape;

	public static interface ActionListener
	{
	    public void onAction(View view, FragmentActivity activity);
	}

	public static interface DialogCallback
	{
		public void onConfirm(DialogActivity activity);
		public void onCancel(DialogActivity activity);		
	}
	
	/**
	 * -1 means no layout resource; setupContentView throws when neither this nor customView is
	 * set.
	 */
	private static int layoutRes = -1;
	/**
	 * Takes precedence over layoutRes in setupContentView.
	 */
	private static View customView;	
	private static ActionListener callback;
	/**
	 * Ids of views in the dialog content that are made visible and clickable and route their
	 * clicks to callback.
	 */
	private static int[] callbackIds;
	private static DialogCallback buttonCallback;
	private static String titleText;
	private static String messageText;
	private static int themeRes = R.style.testStyle;
	/**
	 * When true, finish replaces the exit transition with zoom_exit and then clears the flag.
	 */
	private static boolean finishWithAnimation = false;

	/**
	 * Lets the activity, which receives only the id in its intent, find its builder; entries are
	 * added in the DialogBuilder constructor and removed only by the cancel row's click.
	 */
	private static Map<Integer, DialogBuilder> builders = new HashMap<Integer, DialogBuilder>();
	private DialogBuilder builder;
	private static int dialogType = DialogType.TYPE_GENERIC;
	
	
	/************************************************************************* 静态方法 *************************************************************************/
	
	public static final void resetTheme(int value){
		themeRes = R.style.testStyle;
	}
	
	public static void setCancelOnTouchOutside(boolean enabled) {
		cancelOnTouchOutside = enabled;
		
	}
	
    public static void setCancelOnBackOutside(boolean enabled) {
        cancelOnBackOutside = enabled;
    }
    
    /**
     * Must be set before the activity starts, since setupContentView resolves this id once.
     */
    public static void setContentId(int id) {
        contentId = id;
    }
	
	/**
	 * Only stores the setup; the activity is not started here, so a launch call must follow.
	 */
	public static void show(View layout, int[] id, ActionListener callback2){
		resetState();
		customView 	= layout;
		callback 	= callback2;
		callbackIds = id;
	}	
	
	/**
	 * The theme persists across launches until onDestroy resets it to testStyle.
	 */
	public static void show(View layout, int[] id, ActionListener callback2, int theme){
		themeRes = theme;
		show(layout, id, callback2);
	}	
	
	/**
	 * The flag is set after show because show leaves it alone; initContent overwrites it again
	 * when a builder is present.
	 */
	public static void showWithAnimation(View layout, int[] id, ActionListener callback2, int theme, boolean animation){
		show(layout, id, callback2, theme);
    	finishWithAnimation = animation;
	}
	
	/**
	 * show以外部的一个layout为dialog
	 * @param layout		id
	 * @param id			需要点击关闭layout的控件id
	 */
	public static void showById(int layout, int[] id, ActionListener callback2){
		// Like show but by layout resource; resetState has cleared customView so this resource is
		// the one used.
		resetState();
    	layoutRes 	= layout;
    	callback 	= callback2;
    	callbackIds = id;
    }
	
	/**
	 * Leaves callback, callbackIds and themeRes alone; the show methods overwrite the first two
	 * themselves.
	 */
	private static void resetState() {
		customView 	= null;
    	layoutRes 	= -1;
    	dialogType = DialogType.TYPE_GENERIC;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}	
	
	public static void launch(Activity activity)
	{
		activity.startActivity(new Intent(activity, DialogActivity.class));
	}
	
	/**
	 * Starts the activity with no extras, so initContent finds no builder and uses the static
	 * fields.
	 */
	private static void showDialog(String title, String message, DialogCallback callback, Activity activity)
	{
		dialogType = DialogType.TYPE_CONFIRM;
		titleText = title;
		messageText = message;
		buttonCallback = callback;
		launch(activity);
	}
		
	/**
	 * The builder id sent here is what initContent uses to fetch the builder from builders.
	 */
	private static void startDialog(Context activity, int dialogType, int dialogId)
	{
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt(KEY_TYPE, dialogType);
		b.putInt(KEY_DIALOG, dialogId);
		i.putExtras(b);
		i.setClass(activity, DialogActivity.class);
		activity.startActivity(i);
	}

	/**
	 * Reduces the seed modulo 1,000,000,000 and hands it out before incrementing, so ids run 100,
	 * 101, 102 and wrap instead of overflowing int.
	 */
	public static int nextId()
	{
		synchronized (idSeed) {
			idSeed = idSeed.intValue() % 1000000000;
			return (idSeed++).intValue();
		}
	}

	/**
	 * Creates a new default dialog of a specified type.
	 */	
	public static DialogBuilder create(int type, Context context)
	{
		return new DialogBuilder(type, context);
	}
	
	@Override
	protected void initContent(Bundle savedState) {
		// Applied before setupContentView calls setContentView, which the theme needs to take
		// effect.
		this.setTheme(themeRes);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int dialogId = bundle.getInt(KEY_DIALOG);
			// 0 is what getInt returns when the key is absent, so it stands for a launch without a
			// builder.
			if (dialogId != 0) {
				builder = builders.get( Integer.valueOf(dialogId) );
				// An id with no registered builder, for example one removed by a cancel click,
				// ends the activity at once.
				if (builder == null) {
					finish();
					return;
				}
				// Requires the builder's context to be an Activity, since it is cast to one here.
				Activity host = (Activity) builder.getContext();
				landscape |= (host.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				landscape |= builder.isFullscreen();
			}
			// Read with or without a builder, so plain launches can also ask for landscape through
			// this extra.
			landscape |= bundle.getBoolean("msg");
		}
		
		if ( landscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		
		// Keeps the soft keyboard visible when the builder asked for its description to be shown.
		if ( builder != null && builder.isDescriptionShown() ) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		
		if ( builder != null ) {
			// With a builder, the exit animation follows isTitleShown rather than any earlier
			// showWithAnimation call.
			finishWithAnimation = builder.isTitleShown();
		}
		
		if(builder != null){
			// The builder's inflated view becomes the body, and setActivity lets builder.dismiss
			// finish this activity.
			customView 	= builder.getContentView();
		    builder.setActivity(this);
	        if(this.builder.getType() == DialogType.TYPE_CONFIRM){
	            // Replaces the theme set above for confirm dialogs, and layoutRes is set so a
	            // content layout exists if the builder has no view.
	            this.setTheme(R.style.dialogStyle_noanimation);
	            layoutRes = R.layout.dialog_default;
	        }
		
	        if ( builder.wheelView != null) {
				builder.wheelView.postInvalidate();
	        }
        }
        // setupContentView must run first, because setupButtons looks up views in the content it
        // sets.
        this.setupContentView();
        this.setupButtons();

		
		getWindow().getDecorView().setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
	}
	
	private void setupContentView() {
		if ( customView != null )
		{
			// Detaches a reused custom view by clearing its old parent, since a view can have only
			// one parent.
			ViewGroup vg = (ViewGroup) customView.getParent();
			if (vg != null) {
				vg.removeAllViews();
			}
			setContentView( customView );
		}
		else
		{
			if( layoutRes == -1 ) { 
				throw new RuntimeException("layout null"); 
			}
			setContentView( layoutRes ); 
		}

        contentContainer = findViewById(contentId);

		backButton = findViewById(R.id.iv_back);
	}
	
	private void setupButtons() {
		// Confirm dialogs wire the confirm and cancel rows to the builder's DialogCallback; other
		// dialogs wire every id in callbackIds to the static ActionListener.
		if (builder != null && builder.getType() == DialogType.TYPE_CONFIRM) {
			View  rlLayout;
			View  rlLayout2;
            rlLayout = findViewById(R.id.rl_confirm);
        	rlLayout2 = findViewById(R.id.rl_cancel);

			rlLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                        public void onClick(View v) {
					// Confirming neither finishes the activity nor unregisters the builder; that
					// is left to the callback, for example through builder.dismiss.
					builder.getCallback().onConfirm(DialogActivity.this);
				}
			});
			rlLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.getCallback().onCancel(DialogActivity.this);
					// Runs after the callback, so a later launch with this id finishes
					// immediately.
					builders.remove(Integer.valueOf(builder.getId()));
				}
			});
		} else {
			if (callbackIds == null || callbackIds.length < 1) {
				return;
			}
	        
	        for ( int actionViewId: callbackIds) {
	        	View v = findViewById( actionViewId );
	            // Ids that are not in the content are skipped.
	            if(v != null){
	            	v.setVisibility(View.VISIBLE);
	            	v.setClickable(true);
	            	v.setOnClickListener(new View.OnClickListener() {
	                       @Override
	                       public void onClick(View v) {
	                          callback.onAction(v, DialogActivity.this);
	                       }
	            	});
	            }
	        }
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Fluent setup for a dialog whose body is the default layout inflated at construction; most
	 * setters write straight into that view, so they work before show and the activity later
	 * displays the same view.
	 */
	public static class DialogBuilder {
	
		int type = 0;
		String title = "";
		String description = "";
		DialogCallback callback = null;
		int style = -1;
		View contentView = null;
		
		int dialogId = -1;
		Context context = null;
		
	    private View confirmView;
	    private View cancelView;
	    private ProgressBar progressBar;

	    /**
	     * Defaults to true, so Back closes the dialog unless setCancelable(false) is called.
	     */
	    private boolean cancelable = true;
		
		private Activity activity = null;

		private WheelView wheelView = null;
		private String[] wheelItems;		
		private OnWheelChangedListener wheelListener;
		private int wheelIndex;
		private boolean fullscreen = false;
		private boolean descriptionShown = false;
		private boolean titleShown = false;
		/**
		 * When false, onTouchEvent consumes every touch without the outside or back-button checks.
		 */
		private boolean touchDismiss = true;

		/**
		 * The context is stored before inflateView needs it, and registering in builders before
		 * show lets the started activity find this instance by id.
		 */
		public DialogBuilder(int type, Context context){
			setType(type);
			this.dialogId = nextId();
			this.context = context;
			inflateView();
			builders.put( Integer.valueOf(dialogId), this );
		}

		/**
		 * 创建Dialog
		 */
		public static DialogBuilder create(int type, Context context)
		{
			return new DialogBuilder(type, context);
		}
		
		public boolean isFullscreen() {
			return fullscreen;
		}

		public DialogBuilder setFullscreen(boolean fullscreen) {
			this.fullscreen = fullscreen;
			return this;
		}

		public boolean isDescriptionShown() {
			return descriptionShown;
		}

		public DialogBuilder setDescriptionShown(boolean descriptionShown) {
			this.descriptionShown = descriptionShown;
			return this;
		}

		public boolean isTitleShown() {
			return titleShown;
		}

		public DialogBuilder setTitleShown(boolean titleShown) {
			this.titleShown = titleShown;
			return this;
		}

		public DialogBuilder setTouchDismiss(boolean touchDismiss) {
			this.touchDismiss = touchDismiss;
			return this;
		}

		public Activity getActivity() {
			return activity;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		/**
		 * Starts DialogActivity with this builder's type and id; the builder stays in builders
		 * until a cancel click removes it.
		 */
		public DialogBuilder show() {
			startDialog(this.context, this.type, this.dialogId);
			return this;
		}
		
		/**
		 * Does nothing until initContent has attached the activity.
		 */
		public void dismiss() {
			if (activity != null) {
				activity.finish();
			}
		}

		public void ignoreVisibility(boolean ignore) {
		}

		public DialogBuilder showConfirm(boolean show)
		{
			confirmView = contentView.findViewById(R.id.rl_confirm);
			confirmView.setVisibility(show ? View.VISIBLE : View.GONE);
			return this;
		}
		
		/**
		 * Makes the confirm row visible even when disabling it, so a disabled button stays on
		 * screen.
		 */
		public DialogBuilder setConfirmEnabled(boolean enabled) {
            View view = contentView.findViewById(R.id.rl_confirm);
            Button button = (Button) contentView.findViewById(R.id.default_dialog_confirm);
            view.setEnabled(enabled);
            view.setVisibility(View.VISIBLE);
            button.setEnabled(enabled);
			return this;
		}
        
        /**
         * Has no effect until showProgress has found the progress bar.
         */
        public void setProgress(int max, int cur) {
            if (progressBar != null) {
                progressBar.setMax(max);
                progressBar.setProgress(cur);
            }
        }
        
        public DialogBuilder setCancelEnabled(boolean enabled) {
            View view = contentView.findViewById(R.id.rl_cancel);
            Button button = (Button) contentView.findViewById(R.id.default_dialog_cancel);
            view.setEnabled(enabled);
            view.setVisibility(View.VISIBLE);
            button.setEnabled(enabled);
			return this;
		}
		
        
        public DialogBuilder showProgress() {
            progressBar = (ProgressBar)contentView.findViewById(R.id.pbar_file_scan);
            progressBar.setVisibility(View.VISIBLE);
            return this;
        }

		public int getWheelIndex() {
			return wheelIndex;
		}
		
		public void setWheelIndex(int index) {
			wheelIndex = index;
		}
		
        /**
         * Shows five rows at a time; the default listener keeps wheelIndex in step with the
         * selection, so getWheelIndex reports the user's choice.
         */
        public DialogBuilder showWheel( String[] items, int index ) {
        	wheelItems = items;
        	wheelIndex = index;
        	
        	wheelView = (WheelView)contentView.findViewById(R.id.wv_auto_shut_down_options);
            wheelView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	wheelView.setVisibleItems(5);
        	wheelView.setViewAdapter(new StringWheelAdapter(context, Arrays.asList(wheelItems)));
        	wheelView.setCurrentItem(wheelIndex);
            wheelView.setVisibility(View.VISIBLE);
            // Re-measures with an exact width spec built from the wheel's layout-params width.
            int newHeight = View.MeasureSpec.makeMeasureSpec(wheelView.getLayoutParams().width, View.MeasureSpec.EXACTLY);  
            wheelView.measure(newHeight, LayoutParams.WRAP_CONTENT);
            wheelView.postInvalidate();
            // The default listener is created once and then reused on later calls.
            if ( wheelListener == null ) {
            	wheelListener = new OnWheelChangedListener() {
					@Override
		            public void onChanged(WheelView wv, int oldValue, int newValue) {
						wheelIndex = newValue;
					}
            	};
            }
        	wheelView.addChangingListener(wheelListener);        	
            return this;
        }
        
        /**
         * Set before showWheel, this listener replaces the default one; set afterwards, it is
         * added alongside the listeners already registered.
         */
        public void setWheelListener( OnWheelChangedListener listener) {
        	wheelListener = listener;
        	if ( wheelView != null ) {
        		wheelView.addChangingListener(wheelListener);        		
        	}
        }
	        
		/**
		 * A null text keeps the layout's label but still makes the confirm row visible.
		 */
		public DialogBuilder setConfirmText(String text)
		{			
			if (text != null) {
				Button confirm_text = (Button) contentView.findViewById(R.id.default_dialog_confirm);
				confirm_text.setText(text);
			}	
			
			return this.showConfirm(true);
		}
		
		public DialogBuilder showCancel(boolean show)
		{
			cancelView = contentView.findViewById(R.id.rl_cancel);
			cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
			return this;
		}
		
		public DialogBuilder setCancelText(String text)
		{
			if(text != null){
				Button cancel_text = (Button) contentView.findViewById(R.id.default_dialog_cancel);
				cancel_text.setText(text);
			}
			return this.showCancel(true);
		}

		public int getId()
		{
			return dialogId;
		}
		
		/**
		 * builders keeps this builder under the id assigned at construction; only the extras sent
		 * by show use the new value.
		 */
		public DialogBuilder setId(int id)
		{
			this.dialogId = id;
			return this;
		}
		
		public int getStyle()
		{
			return style;
		}
		
		public DialogBuilder setStyle(int value)
		{
			this.style = value;
			return this;
		}
		

		public View getContentView()
		{
			return contentView;
		}
		
		/**
		 * The view-based setters such as setTitle look inside whatever view is set here, so it
		 * must contain the ids they use.
		 */
		public DialogBuilder setContentView2(View value)
		{
			this.contentView = value;
			return this;
		}
		
		public int getType()
		{
			return type;
		}
		
		public DialogBuilder setType(int value)
		{
			this.type = value;
			return this;
		}			
		public String getTitle()
		{
			return title;
		}
		
		public DialogBuilder setTitle(String value)
		{
			this.title = value;		
			TextView txv = (TextView) contentView.findViewById(R.id.default_dialog_title);
			txv.setText(value);

			return this;
		}

		public String getDescription()
		{
			return description;
		}
		
		/**
		 * Also makes the description view visible.
		 */
		public DialogBuilder setDescription(String value)
		{
			this.description = value;		
			
			TextView descriptionText = (TextView)contentView.findViewById(R.id.default_dialog_description);
			descriptionText.setText(value);
			descriptionText.setVisibility(View.VISIBLE);
			return this;
		}
		
		public DialogCallback getCallback()
		{
			return callback;
		}
		
		public DialogBuilder setCallback(DialogCallback value)
		{
			this.callback = value;		
			return this;
		}
		
		private void inflateView()
		{
			contentView = View.inflate(context, R.layout.dialog_default, null);			
		}
	}

    /**
     * Set in setupContentView; while null, outside touches do not dismiss the dialog.
     */
    private View contentContainer;

    private View backButton;

	private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int X = (int) event.getX();
        int Y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return (X < -slop)
                || (Y < -slop)
                || (X > (decorView.getWidth() + slop))
                || (Y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// With a builder whose touchDismiss is off, every touch is consumed here without
		// dismissing.
		if(builder == null || builder.touchDismiss){
            // Only presses are checked: one outside contentContainer, per
            // PopupWindowHelper.isTouchInView, or one on the back button finishes the activity and
            // consumes the event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (cancelOnTouchOutside) {
                    if (contentContainer != null && cancelOnTouchOutside && !com.telralor.game.ui.common.PopupWindowHelper.isTouchInView(event, contentContainer)) {
                        finish();
                        return true;
                    }
                }
                if (cancelOnBackOutside) {
                    if (backButton != null && com.telralor.game.ui.common.PopupWindowHelper.isTouchInView(event, backButton)) {
                        finish();
                        return true;
                    }
                }
            }
            return super.onTouchEvent(event);
		}
        return true;
    }


	@Override
	public void onBackPressed() {
		// Dialogs set up only through the static fields always allow Back; builder dialogs allow
		// it only while cancelable.
		if ( builder == null || builder.isCancelable() ) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){  
		  }else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		 }
		if(newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_NO){
            }else if(newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_YES){
		  }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next launch then uses testStyle and no custom view unless a show call sets them
        // again; the other static fields keep their values.
        themeRes = R.style.testStyle;
        customView = null;
    }
    
	public void finish() {
	    super.finish();
		if(finishWithAnimation){
			// Called right after super.finish so it replaces the exit transition; clearing the
			// flag keeps the next dialog from inheriting it.
			overridePendingTransition(0, R.animator.zoom_exit);
	    	finishWithAnimation = false;
		}
    }
}
