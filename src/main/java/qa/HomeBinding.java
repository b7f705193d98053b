/*
 * Binds the home screen's inflated layout. bind looks up each view by id once and keeps it in a
 * public final field, so callers reach views without searching again. Every view is required, and
 * binding fails on the first id missing from the layout, naming that id.
 */
package qa;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sparklingapps.app.utils.AppToolBar;
import com.sparklingapps.app.utils.CustomPaintView;
import com.sparklingapps.sketchai.R;

/** View binding for R.layout.home_fragment. */
public final class HomeBinding {
    public final View root;
    public final AppToolBar toolBar;
    public final CustomPaintView paintView;
    public final ViewPager2 viewpager2;
    public final FloatingActionButton fab;
    public final Button camera;
    public final Button undo;
    public final Button redo;
    public final Button clear;
    public final Button saveToPhoneIcon;
    public final EditText inputText;
    public final Button create;
    public final AdView bannerAd;

    /**
     * Lookups run in field order, and the first missing id aborts the constructor, so later ids
     * are never searched.
     */
    private HomeBinding(View root) {
        this.root = root;
        toolBar = find(root, R.id.tool_bar);
        paintView = find(root, R.id.paint_view);
        viewpager2 = find(root, R.id.viewpager2);
        fab = find(root, R.id.fab);
        camera = find(root, R.id.camera);
        undo = find(root, R.id.undo);
        redo = find(root, R.id.redo);
        clear = find(root, R.id.clear);
        saveToPhoneIcon = find(root, R.id.save_to_phone_icon);
        inputText = find(root, R.id.input_text);
        create = find(root, R.id.create);
        bannerAd = find(root, R.id.banner_ad);
    }

    public static HomeBinding bind(View root) {
        return new HomeBinding(root);
    }

    /**
     * The generic return lets each field take its own type, but the cast is unchecked: an id on a
     * view of the wrong class fails with ClassCastException at the assignment in the constructor,
     * not here.
     */
    private static <T extends View> T find(View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            // getResourceName gives the id's full package, type and entry name, and itself throws
            // if the id is unknown to the resources.
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }
        return view;
    }
}
