/*
 * Runs the launcher screen, where drawerViewer holds the navigation drawer and editList holds an
 * editable shop or app list, with only one of them visible at a time. Drawer taps reach
 * onMenuClick, which opens a browser for WEB buttons or passes an adapter over a handler's live
 * list to showEditList. showEditList attaches a fresh ItemTouchHelper that onStartDrag then uses,
 * and onBackPressed detaches it and shows the drawer again. The public setting fields and handlers
 * can be reached by any class holding the activity, and deleteShop and deleteApp clear an area's
 * member number in AppStorage.
 */
package jp.gartador.hayataro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import jp.gartador.hayataro.common.navigation.NavigationButton;
import jp.gartador.hayataro.common.navigation.NavigationButton.MoveType;
import jp.gartador.hayataro.common.navigation.NavigationDrawerView;
import jp.gartador.hayataro.edit.AppEditAdapter;
import jp.gartador.hayataro.edit.AppListHandler;
import jp.gartador.hayataro.edit.EditItemTouchCallback;
import jp.gartador.hayataro.edit.ItemTouchAdapter;
import jp.gartador.hayataro.edit.ShopEditAdapter;
import jp.gartador.hayataro.edit.ShopListHandler;
import jp.gartador.hayataro.listener.OnStartDragListener;
import jp.gartador.hayataro.model.Account;
import jp.gartador.hayataro.model.ShopItem;
import jp.gartador.hayataro.preference.AppPreferences;
import jp.gartador.hayataro.storage.AppStorage;

/**
 * The launcher. It shows the navigation drawer menu built from the app's settings; the drawer's
 * OMISEAPP and WAGAMACHIAPP rows open the edit lists of the user's shops and apps, and Back returns
 * to the menu. Opened by a tap on a push notification (type "notification") it shows the push.
 */
public class RootActivityImpl extends FragmentActivity implements OnStartDragListener {

    public static final String ACTION_TOKEN_REFRESH = "jp.gartador.hayataro.TOKEN_REFRESH";

    public Context context = this;

    // The app's settings. The real app takes them from its master settings; here the defaults are
    // the settings.
    public boolean menuSettingEnabled = true;
    public boolean memberMenuEnabled = true;
    public boolean checkerMode = false;
    public boolean mailMenuMode = false;
    public boolean logoutMenuMode = false;
    public boolean useMeaca = false;
    public boolean useMypage = false;
    public boolean fullMenu = true;
    public boolean shopSearchEnabled = false;
    public boolean shopSearchV2 = false;
    public boolean shopSearchV3 = false;
    public boolean appleCarEnabled = false;
    public boolean omiseAppEnabled = true;
    public boolean wagamachiAppEnabled = false;
    public boolean extendedMenu = false;
    public boolean isOfuroSearch = false;
    public boolean isCoralTheme = false;
    public boolean useImageDeleteButton = false;

    public String groupId = "1";
    public String footerButton1 = "HOME,";
    public String footerButton2 = "NEWS,";
    public String footerButton3 = "COUPON,";
    public String footerButton4 = "STAMP,";
    public String footerButton5 = "SETTING,";
    public String menuButton1 = "TICKET,";
    public String menuButton2 = "TIMELINE,";
    public String menuButton3 = "WEB,https://www.example.com/";
    public String menuButton4 = "MYPAGE,";
    public String menuButton5 = "DRAWER,";
    public String extendedButton1 = "NEWS,";
    public String extendedButton2 = "STAMP,";
    public String extendedButton3 = "TICKET,";
    public String extendedButton4 = "TIMELINE,";
    public String extendedButton5 = "WEB,https://www.example.com/";
    public String extendedButton6 = "MYPAGE,";
    public String extendedButton7 = "SHOPCODE,";
    public String extendedButton8 = "OMISEAPP,";
    /** "r,g,b" */
    public String drawerBgColor = "255,255,255";
    public String drawerBgAlpha = "1.0";
    public DrawerSetting drawerSetting = new DrawerSetting();
    public ButtonSetting buttonSetting = new ButtonSetting();
    public ColorSetting colorSetting = new ColorSetting();
    /** Divides one dp for the edit lists' sizes; 1 keeps it at the screen density. */
    public float densityDivisor = 1;

    /**
     * Set in onCreate from the saved account id; null before that.
     */
    public Account account;
    /**
     * The same AppPreferences instance that onCreate uses; loadFor(account id) returns its saved
     * badges.
     */
    public AppPreferences badgeSource;
    /**
     * Both handlers load their saved lists in onCreate, and their live lists back the edit
     * adapters and deleteShop's area check.
     */
    public ShopListHandler shopListHandler;
    public AppListHandler appListHandler;

    /**
     * drawerViewer and editList take turns on screen and are switched by visibility.
     */
    private LinearLayout drawerViewer;
    private RecyclerView editList;
    /**
     * Replaced on every showEditList; null until the first edit list opens.
     */
    private ItemTouchHelper itemTouchHelper;

    public static class DrawerSetting {
        public boolean customized = false;
    }

    public static class ButtonSetting {
        /** "button1", "button2", ... each {"drawer_index": n, "type": label}. */
        public JSONObject buttons = new JSONObject();
    }

    public static class ColorSetting {
        public int dividerColor = Color.LTGRAY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        drawerViewer = findViewById(R.id.drawer_viewer);
        editList = findViewById(R.id.edit_list);
        // A RecyclerView lays out no rows without a layout manager, so it is set before any
        // adapter.
        editList.setLayoutManager(new LinearLayoutManager(this));

        // The singleton is keyed on the application context, so this call and every later one
        // share one instance.
        AppPreferences preferences = AppPreferences.getInstance(this);
        account = new Account(preferences.getAccountId());
        badgeSource = preferences;
        shopListHandler = new ShopListHandler(this);
        appListHandler = new AppListHandler(this);

        NavigationDrawerView drawer = new NavigationDrawerView(this);
        // Every view that reports to this listener must be a NavigationButton, or the cast throws.
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClick((NavigationButton) view);
            }
        });
        drawer.show(drawerViewer);
        drawer.refreshBadges();

        // The constant comes first, so an intent with no type gives false instead of throwing.
        if ("notification".equals(getIntent().getType())) {
            // With a null listener, the button only closes the dialog, which AlertDialog does by
            // default.
            new AlertDialog.Builder(this)
                    .setTitle(getIntent().getStringExtra("title"))
                    .setMessage(getIntent().getStringExtra("message"))
                    .setPositiveButton(getIntent().getStringExtra("button"), null)
                    .show();
        }
    }

    /**
     * Move types other than the three handled here do nothing on this screen.
     */
    private void onMenuClick(NavigationButton button) {
        if (button.moveType == MoveType.MOVE_WEB) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button.moveUrl)));
        } else if (button.moveType == MoveType.MOVE_OMISEAPP) {
            // The adapter gets the handler's live list and the handler itself. The activity goes
            // in twice, as it is both a Context and an OnStartDragListener.
            showEditList(new ShopEditAdapter(shopListHandler.shops, this, this, shopListHandler));
        } else if (button.moveType == MoveType.MOVE_WAGAMACHIAPP) {
            showEditList(new AppEditAdapter(appListHandler.apps, this, this, appListHandler));
        }
    }

    /**
     * The bound makes one object serve both as the list's adapter and as the target of the drag
     * callback.
     */
    private <A extends RecyclerView.Adapter<?> & ItemTouchAdapter> void showEditList(A adapter) {
        editList.setAdapter(adapter);
        // A new helper is made for each list; the previous one was detached in onBackPressed.
        itemTouchHelper = new ItemTouchHelper(new EditItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(editList);
        // GONE rather than INVISIBLE, so the hidden drawer takes no layout space.
        drawerViewer.setVisibility(View.GONE);
        editList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from a row's drag handle, and only valid while an edit list is shown with this
        // helper attached.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open edit list; only with the drawer showing does it go to the
        // default handling.
        if (editList.getVisibility() == View.VISIBLE) {
            // Detaching removes the helper's touch handling from the list before the adapter is
            // dropped, so the next showEditList starts clean.
            itemTouchHelper.attachToRecyclerView(null);
            editList.setAdapter(null);
            editList.setVisibility(View.GONE);
            drawerViewer.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    public float getScreenWidth() {
        // In pixels, for the current orientation.
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sizes the downloaded art, which is drawn for a 640 px wide screen.
     */
    public float getScale() {
        // A 1080 px wide screen gives 1.6875, and a 720 px one gives 1.125.
        return getScreenWidth() / 640f;
    }

    public float getScaleFactor() {
        // The same value as getScale.
        return getScale();
    }

    /**
     * Forgets the member number of the area, unless another registered shop shares the area.
     */
    public void deleteShop(String shopId, String areaId) {
        for (ShopItem shop : shopListHandler.shops) {
            // The area ids are compared as text. Shops A and B both in area 3: deleting A with "3"
            // finds B and returns, so the number stays. "03" would never match area 3.
            if (String.valueOf(shop.getAreaId()).equals(areaId) && !shop.getShopId().equals(shopId)) {
                return;
            }
        }
        // Removing a key that is absent changes nothing.
        AppStorage.getInstance(this).removeMemberNumber(areaId);
    }

    public void deleteApp(String shopId, String areaId) {
        // Unlike deleteShop, this removes the area's member number without looking at other
        // entries; shopId is not read.
        AppStorage.getInstance(this).removeMemberNumber(areaId);
    }
}
