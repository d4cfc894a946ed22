/*
 * Draws one tab as an image over a colored background and changes its selection when tapped. A
 * click first asks the bar's delegate, then plays an optional transition image, then calls
 * setSelected and finally tells the delegate. Buttons that share a group id act as a radio group:
 * selecting one deselects the others, and tapping the selected one again does not turn it off,
 * while a button alone in its group toggles. Images for each ButtonState are looked up in
 * stateFilenamesMap.
 */
package com.jalsalia.mUtils.guiComponents.mwTabBar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabBarButton extends FrameLayout {

    private MWTabBar parent;
    private int id;
    private ImageView tabImage;
    private int buttonGroup;
    private boolean selected = false;

    public enum ButtonState {
        normal,
        selected,
        normalToSelected,
        selectedToNormal
    };

    /**
     * The constructor sets the normal and selected entries; the two transition entries exist only
     * if addFileName provides them.
     */
    private Map<ButtonState, String> stateFilenamesMap = new HashMap<ButtonState, String>();

    private int normalColor = Color.WHITE;
    private int disabledColor = Color.GRAY;
    private int selectedColor = Color.parseColor("#ffba00");

    /**
     * The button must also be added to the bar with addTabBarButton, because setSelected only
     * updates buttons returned by parent.getButtonsFromGroup.
     */
    public TabBarButton(MWTabBar tabBarParent, String normalImagefileName , String selectedImageFileName , int width , int id , int buttonGroup) {
        super(tabBarParent.getContext());

        this.parent = tabBarParent;
        this.id = id;
        stateFilenamesMap.put(ButtonState.normal, normalImagefileName);
        // A null selected image falls back to the normal one, so a selected button still shows a
        // picture.
        stateFilenamesMap.put(ButtonState.selected,selectedImageFileName == null ? normalImagefileName : selectedImageFileName);
        this.buttonGroup = buttonGroup;

        tabImage = ImageViewUtils.createImageView(getContext(), normalImagefileName, width, 0);
        tabImage.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(tabImage);
        tabImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                              FrameLayout.LayoutParams.MATCH_PARENT));

        tabImage.setBackgroundColor(normalColor);
        this.setBackgroundColor(Color.BLACK);

        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every button gets the same weight, so the bar splits its space equally among them.
        buttonLayout.weight = 1;
        this.setLayoutParams(buttonLayout);

        tabImage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });

        tabImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean allowedToSwitchTab = parent.delegate == null ? true :
                                             parent.delegate.tabBarButtonShouldBeClicked(parent, TabBarButton.this);

                if (allowedToSwitchTab && TabBarButton.this.isEnabled()) {
                    // Runs even when setSelected will change nothing. For example, in a group of
                    // three where B is selected, tapping B skips the transition image,
                    // setSelected(false) leaves all three buttons as they are, and
                    // tabBarButtonClicked is still called.
                    TabBarButton.this.transition(new Runnable() {
                        public void run() {
                            TabBarButton.this.setSelected(!selected);
                            if (parent.delegate != null) {
                                parent.delegate.tabBarButtonClicked(parent, TabBarButton.this);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlinks the button from the bar, removes it from its parent view, recycles the image and
     * drops the file names; destroyAllButtons calls this for each button.
     */
    public void destroy() {
        parent = null;
        ViewUtils.removeFromSuperViewGroup(TabBarButton.this);
        ImageViewUtils.recycle(tabImage);
        stateFilenamesMap.clear();
    }

    public void addFileName(String fileName , ButtonState buttonState){
        this.stateFilenamesMap.put(buttonState,fileName);
    }

    public ImageView getTabImage() {
        return tabImage;
    }

    public void setTabImage(ImageView tabImage) {
        this.tabImage = tabImage;
    }

    public int getButtonGroupId() {
        return buttonGroup;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Overrides View.getId with the constructor's id, which MWTabBar.getButton matches against.
     */
    public int getId() {
        return id;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled takes priority over selected, and selected takes priority over normal.
        tabImage.setBackgroundColor(!enabled ? disabledColor : selected ? selectedColor : normalColor);
    }

    private void transition(final Runnable onCompletion) {

        // The direction depends on the current state: a selected button plays selectedToNormal,
        // unless setSelected will keep it selected in a group of two or more.
        String transitionFileName = this.stateFilenamesMap.get((this.selected) ? ButtonState.selectedToNormal : ButtonState.normalToSelected);

        if (transitionFileName == null || (this.selected && parent.getButtonsFromGroup(this.getButtonGroupId()).size() > 1)) {
            // No transition image, or none to show.
            if (onCompletion != null) {
                onCompletion.run();
            }
        } else {
            System.out.println("set transition bitmap " + transitionFileName);
            tabImage.setImageBitmap(BitmapUtils.getBitmap(getContext(), transitionFileName));
            // When a transition image is shown, onCompletion is posted through
            // HandlerUtils.postDelayed with 300 so the image is visible first; setSelected then
            // replaces it with the final image.
            HandlerUtils.postDelayed(300, new Runnable() {
                public void run() {
                    if (onCompletion != null) {
                        onCompletion.run();
                    }
                }
            });
        }
    }

    /**
     * Keeps the selection in the selected field, not in View's own selected state. Other buttons
     * in the group get the opposite value: setSelected(true) on A in a group {A, B, C} makes A
     * selected and B and C normal, each with its matching color and image.
     */
    @Override
    public void setSelected(boolean newSelectedValue) {
        List<TabBarButton> buttonsOfGroup = parent.getButtonsFromGroup(this.getButtonGroupId());

        //Don't deselect in no handle radiogroups.
        if (buttonsOfGroup.size() <= 1 || !this.isSelected()) {
            for (TabBarButton button : buttonsOfGroup) {
                button.selected = button == this ? newSelectedValue : !newSelectedValue;
                button.tabImage.setBackgroundColor(button.selected ? button.selectedColor : button.normalColor);

                String fileName = button.stateFilenamesMap.get(button.isSelected() ? ButtonState.selected : ButtonState.normal);
                System.out.println("set final bitmap " + fileName);
                Bitmap bitmap = BitmapUtils.getBitmap(this.getContext(), fileName);
                // When getBitmap returns null, the image shown before, such as the transition
                // image, stays.
                if (bitmap != null) {
                    button.getTabImage().setImageBitmap(bitmap);
                }
            }
        }
    }
}
