/*
 * Base fragment that ties a header menu button to the hosting MainActivity's sliding menu.
 * initHeader records the header style, registers this fragment as the button's click listener and
 * the menu's open and close listener, and syncs the icon if the menu is already open. From then
 * on, onOpen and onClose report the menu state to the activity and swap the button image to match
 * the stored style. onCreateView closes an open menu before delegating. The code casts
 * getActivity() to MainActivity throughout, so the fragment must be hosted by that activity.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

public class BaseFragment extends Fragment implements View.OnClickListener, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener
{
	/**
	 * Header styles stored in mHeader; onOpen and onClose pick icons by these values, and any
	 * other value, including the default 0, leaves the image untouched.
	 */
	public static final int WHITE_HEADER = 2;
	public static final int BLUE_HEADER = 1;
	private int mHeader;
    private ImageView headerMenuButtonImage;
    private View headerMenuButton;

    /**
     * Must run before the menu next opens or closes, because onOpen and onClose dereference
     * headerMenuButtonImage, which is assigned only here.
     */
    protected void initHeader(final View rootView, int headerType)
    {
    	mHeader = headerType;
    	headerMenuButtonImage = ((ImageView) rootView.findViewById(R.id.header_menu_button_image));
    	headerMenuButton = rootView.findViewById(R.id.header_menu_button);
        headerMenuButton.setOnClickListener(this);
        ( (MainActivity) getActivity() ).getSlidingMenu().setOnCloseListener(this);
        ( (MainActivity) getActivity() ).getSlidingMenu().setOnOpenListener(this);
        
        // When the header is built while the menu is already open, onOpen is called directly so
        // the icon shows the open state at once instead of waiting for the next open event.
        if ((( MainActivity ) getActivity()).isSlideMenuOpened()) {
            onOpen();
        } 
    }
    
    /**
     * Sets the cancel and validate icons and labels and the title from a string resource id; it
     * attaches no click listeners and does not set mHeader, so callers wire the buttons
     * themselves.
     */
    protected void initHeaderTwoBtn( final View rootView, int title )
    {
    	ImageView headerLeftButtonImage = (ImageView) rootView.findViewById( R.id.header_left_btn );
    	headerLeftButtonImage.setImageResource( R.drawable.btn_filtres_masthead_cancel );
    	
    	ImageView headerRightButtonImage = (ImageView) rootView.findViewById( R.id.header_right_btn );
    	headerRightButtonImage.setImageResource( R.drawable.btn_filtres_masthead_validate );
    	((TextView) rootView.findViewById( R.id.header_left_word )).setText( R.string.btn_cancel );
    	((TextView) rootView.findViewById( R.id.header_right_word )).setText( R.string.validate );
    	
    	TextView headerText = (TextView) rootView.findViewById( R.id.header_title );
    	headerText.setText( title );
    }
    
    /**
     * Empty body; it does nothing unless a subclass overrides it.
     */
    public void trackEvent()
    {
    	
    }
    
	/**
	 * Only the header menu button is given this listener (in initHeader), so any click here
	 * toggles the activity's sliding menu.
	 */
	@Override
	public void onClick(View v) {
		(( MainActivity ) getActivity()).toggle();
	}

	@Override
	public void onClose() {
		// getActivity() returns null once the fragment is detached, so the activity is skipped
		// then, but the icon below is still updated.
		if(getActivity() != null)
			(( MainActivity ) getActivity()).slideMenuStateChange(false);
		if(mHeader ==  BLUE_HEADER)headerMenuButtonImage.setImageResource(R.drawable.btn_home_masthead_menu_off);
		if(mHeader ==  WHITE_HEADER)headerMenuButtonImage.setImageResource(R.drawable.btn_int_masthead_menu_off);
		
	}

	@Override
	public void onOpen() {
		if(getActivity() != null)
			(( MainActivity ) getActivity()).slideMenuStateChange(true);
		if(mHeader ==  BLUE_HEADER)headerMenuButtonImage.setImageResource(R.drawable.btn_home_masthead_menu_on);
		if(mHeader ==  WHITE_HEADER)headerMenuButtonImage.setImageResource(R.drawable.btn_int_masthead_menu_on);
		 
	}

	/**
	 * Closes an open menu whenever a view is created; the base Fragment implementation returns
	 * null, so subclasses supply the real view.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(((MainActivity)getActivity()).isSlideMenuOpened()){
            ((MainActivity)getActivity()).toggle();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
