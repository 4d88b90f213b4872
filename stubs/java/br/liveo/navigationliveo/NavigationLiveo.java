/*
 * Stand-in for the NavigationLiveo drawer library's activity: a drawer with a header (cover, photo,
 * name), the entries and a footer item beside a content container. The action bar's home button
 * opens and closes it. Views are made in code.
 */
package br.liveo.navigationliveo;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.liveo.interfaces.NavigationLiveoListener;

import java.util.List;

/**
 * The library's drawer slides in from the screen edge and can be swiped open, but in this stub it
 * can't be swiped: it is only shown or hidden over the content, by the home button, by picking an
 * entry or by the footer.
 */
public abstract class NavigationLiveo extends android.support.v7.app.AppCompatActivity {
    protected ImageView mUserBackground;
    protected ImageView mUserPhoto;
    protected TextView mUserName;

    private NavigationLiveoListener listener;
    private List<String> titles;
    private List<Integer> icons;
    private String footerTitle;
    private int footerIcon;
    private int startPosition;
    private int selectedColorRes;
    private int selectedPosition = -1;
    private LinearLayout drawer;
    private FrameLayout container;
    private ListView list;

    /** Sets up the drawer: the listener, the footer, the start position, the entries. */
    public abstract void onInt(Bundle savedInstanceState);

    /** Fills the header views. */
    public abstract void onUserInformation();

    public void setNavigationListener(NavigationLiveoListener listener) {
        this.listener = listener;
    }

    /** The footer item. */
    public void setFooterInformationDrawer(String title, int icon) {
        footerTitle = title;
        footerIcon = icon;
    }

    /** The entry opened at start. */
    public void setDefaultStartPositionNavigation(int position) {
        startPosition = position;
    }

    /** The colour resource of the selected entry. */
    public void setColorSelectedItemNavigation(int colorRes) {
        selectedColorRes = colorRes;
    }

    /** The entries' titles and icons, index for index. */
    public void setNavigationAdapter(List<String> titles, List<Integer> icons) {
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container);

        drawer = new LinearLayout(this);
        drawer.setOrientation(LinearLayout.VERTICAL);
        drawer.setBackgroundColor(Color.WHITE);
        drawer.setVisibility(View.GONE);
        FrameLayout header = new FrameLayout(this);
        mUserBackground = new ImageView(this);
        mUserBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(mUserBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(140)));
        mUserPhoto = new ImageView(this);
        header.addView(mUserPhoto, new FrameLayout.LayoutParams(dp(56), dp(56), Gravity.TOP | Gravity.START));
        mUserName = new TextView(this);
        mUserName.setTextColor(Color.WHITE);
        mUserName.setPadding(dp(16), 0, 0, dp(12));
        header.addView(mUserName, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        drawer.addView(header);
        list = new ListView(this);
        drawer.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView footer = new TextView(this);
        drawer.addView(footer);
        root.addView(drawer, new FrameLayout.LayoutParams(dp(260), ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        onInt(savedInstanceState);
        onUserInformation();
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                item.setCompoundDrawablePadding(dp(16));
                item.setTextColor(position == selectedPosition ? getResources().getColor(selectedColorRes) : Color.DKGRAY);
                return item;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        footer.setText(footerTitle);
        footer.setCompoundDrawablesWithIntrinsicBounds(footerIcon, 0, 0, 0);
        footer.setCompoundDrawablePadding(dp(16));
        footer.setPadding(dp(16), dp(16), dp(16), dp(16));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.setVisibility(View.GONE);
                listener.onClickFooterItemNavigation(v);
            }
        });
        mUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickUserPhotoNavigation(v);
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
        select(startPosition);
    }

    private void select(int position) {
        selectedPosition = position;
        ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        drawer.setVisibility(View.GONE);
        listener.onItemClickNavigation(position, container.getId());
    }

    /**
     * The library calls the listener's onPrepareOptionsMenuNavigation as the drawer opens and
     * closes, but this stub never calls it, so menu items don't change with the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
