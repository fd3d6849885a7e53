/*
 * Builds the slide-out drawer menu and tracks the badge counts shown on it. buildMenuItems
 * assembles menu label strings from the host activity's mode flags and button settings, then drops
 * or trims entries by their trailing ",false"/",true" flag. show() runs buildMenuItems,
 * loadFooterItems and removeDuplicates in that order, then fills a ListView with one
 * NavigationButton row per remaining label and adds a colored filler view below it. DrawerAdapter
 * reads slideMenuItems directly for its row count and labels, so that list and the adapter's items
 * must stay in step. refreshBadges reloads BadgeState and re-renders rows, and release drops every
 * held reference.
 */
package jp.gartador.hayataro.common.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.common.navigation.NavigationButton.BadgeType;
import jp.gartador.hayataro.common.navigation.NavigationButton.ButtonPlacement;
import jp.gartador.hayataro.common.navigation.NavigationButton.MoveType;
import jp.gartador.hayataro.data.BadgeState;
import jp.gartador.hayataro.preference.AppPreferences;

import org.json.JSONException;

public class NavigationDrawerView extends LinearLayout {
	private Context context;
	private ListView listView;
	private ArrayList<String> slideMenuItems;
	private ArrayList<String> footerItems;
	private RootActivityImpl activity;
	private Resources resources;
	/**
	 * Copied from activity.menuSettingEnabled at construction; it picks between the full and
	 * reduced layouts in buildMenuItems.
	 */
	private boolean menuEnabled = true;

	/**
	 * Recreated on every show() call; refreshBadges and release use whichever instance is current.
	 */
	DrawerAdapter adapter;
	private View.OnClickListener clickListener;
	/**
	 * Stays null until refreshBadges loads it; getView then shows no badge for any row.
	 */
	BadgeState badgeState = null;

	public NavigationDrawerView(Context context) {
		super(context);
		this.context = context;
		// The context is cast to RootActivityImpl, so building this view from any other context
		// throws ClassCastException.
		activity = (RootActivityImpl) this.context;
		resources = this.context.getResources();

		if (activity.menuSettingEnabled == false) {
			menuEnabled = false;
		}
	}

	/**
	 * Used only when a row is first inflated: sets the row button's image and type from the label
	 * at the same position in slideMenuItems.
	 */
	private void bindMenuItem(int position, NavigationButton button) {
		String label = slideMenuItems.get(position);

		button.setImage(label, ButtonPlacement.NAVIGATION_DRAWER);
	}

	/**
	 * Re-run on every getView, including recycled rows. setImage with false is followed by the
	 * on/off drawables that show() precomputed, so the row shows the current label.
	 */
	private void bindMenuItemIcons(int position, NavigationButton button,
								   Drawable bg_on, Drawable bg_off) {
		String label = slideMenuItems.get(position);

		button.setImage(label, ButtonPlacement.NAVIGATION_DRAWER, false);
		button.setDrawableDrawer(bg_on, bg_off);
	}

	/**
	 * Removes a trailing "true" after the last comma but keeps the comma, e.g. "MEMBER,true" gives
	 * commaIndex 7, suffix "true", result "MEMBER,". With no comma, commaIndex is 0 and the whole
	 * key is compared.
	 */
	private String stripFlag(String key) {
		int commaIndex = key.lastIndexOf(",") + 1;
		String suffix = key.substring(commaIndex);

		if (!suffix.isEmpty()) {
			if (suffix.toLowerCase().equals("true")) {
				key = key.substring(0, commaIndex);
			}
		}
		return key;
	}

	/**
	 * Every row shares the single listener given to setOnClickListener; rows inflated before it is
	 * set get no listener.
	 */
	private void attachClickListener(int position, NavigationButton button) {
		if (clickListener != null) {
			button.setOnClickListener(clickListener);
		}

	}

	/**
	 * Rebuilds the list of the activity's five footer labels in order; findFooterIndex searches
	 * this list.
	 */
	private void loadFooterItems() {

		if (footerItems != null) {
			footerItems.clear();
			footerItems = null;
		}

		footerItems = new ArrayList<String>();

		footerItems.add(activity.footerButton1);
		footerItems.add(activity.footerButton2);
		footerItems.add(activity.footerButton3);
		footerItems.add(activity.footerButton4);
		footerItems.add(activity.footerButton5);

	}

	/**
	 * Parses each footer label through a temporary NavigationButton and returns the index of the
	 * first one with the same moveType. For MOVE_WEB the moveUrl must also match. Returns -1 when
	 * nothing matches or when show() has not yet loaded footerItems.
	 */
	public int findFooterIndex(NavigationButton param_button) {
		int nIndex = -1;

		if (footerItems != null) {

			for (String footerItem : footerItems) {
				NavigationButton button = new NavigationButton(context);
				button.setImage(footerItem, ButtonPlacement.NAVIGATION_FOOTER,
						false);

				if (button.moveType == param_button.moveType) {
					boolean bFound = true;

					if (button.moveType == MoveType.MOVE_WEB) {
						if (button.moveUrl.equals(param_button.moveUrl)) {
							bFound = true;
						} else {
							bFound = false;
						}
					} else {
						bFound = true;
					}

					if (bFound) {
						// indexOf finds the first equal string, so when two footer labels are
						// identical the earlier index is returned.
						nIndex = footerItems.indexOf(footerItem);
						break;
					}
				}
			}
		}
		return nIndex;
	}

	/**
	 * Chooses one fixed label layout. With drawerSetting.customized, checkerMode takes precedence
	 * over mailMenuMode, which takes precedence over logoutMenuMode, and after that come the
	 * menuEnabled variants. Without customization the choice rests on menuEnabled, extendedMenu
	 * and fullMenu. The visibility filter at the end runs on every path.
	 */
	public void buildMenuItems() {

		if (slideMenuItems != null) {
			slideMenuItems.clear();
			slideMenuItems = null;
		}

		slideMenuItems = new ArrayList<String>();

		if (activity.drawerSetting.customized) {

			if (activity.checkerMode) {

				slideMenuItems.add(activity.footerButton1);

				slideMenuItems.add("C2W");
				slideMenuItems.add("A2W");

				slideMenuItems.add(activity.footerButton4);

				slideMenuItems.add(activity.footerButton5);

			} else if (activity.mailMenuMode) {

				slideMenuItems.add(activity.footerButton1);

				slideMenuItems.add(activity.footerButton4);
				slideMenuItems.add(activity.footerButton3);
				slideMenuItems.add(activity.footerButton2);

				slideMenuItems.add(activity.footerButton5);

				slideMenuItems.add("MAIL_HAKUJU");

			} else if (activity.logoutMenuMode) {

				slideMenuItems.add(activity.footerButton1);

				slideMenuItems.add(activity.footerButton2);
				slideMenuItems.add(activity.footerButton3);
				slideMenuItems.add(activity.footerButton4);
				slideMenuItems.add("MOVE_LOGOUT_GNOTE");

				slideMenuItems.add(activity.footerButton5);

			} else {

				// マスタに応じたメニューの設定

				if (menuEnabled) {
					slideMenuItems.add(activity.footerButton1);

					// Group "700" gets no MEACA/MYPAGE/MEMBER entry, but only on this menuEnabled
					// path; the reduced branch below always adds one.
					if (!activity.groupId.equals("700")) {
						if (activity.useMeaca) {
							slideMenuItems.add("MEACA,");
						} else if (activity.useMypage) {
							slideMenuItems.add("MYPAGE,");
						} else {
							slideMenuItems.add("MEMBER,");
						}
					}

					slideMenuItems.add(activity.footerButton2);
					slideMenuItems.add(activity.footerButton3);
					slideMenuItems.add(activity.footerButton4);
					slideMenuItems.add(activity.footerButton5);

					if (activity.fullMenu) {

						// Only one extra family is added: shop search beats APPLE_CAR, which beats
						// SHOPCODE. SHOPCODE is followed by OMISEAPP, or by WAGAMACHIAPP if only
						// that is enabled.
						if (activity.shopSearchEnabled || activity.shopSearchV2 || activity.shopSearchV3) {

							slideMenuItems.add("OMISE_SEARCH");


						} else if (activity.appleCarEnabled) {
							slideMenuItems.add("APPLE_CAR");
						} else if ((activity.omiseAppEnabled) || (activity.wagamachiAppEnabled)) {

							slideMenuItems.add("SHOPCODE");

							if (activity.omiseAppEnabled) {
								slideMenuItems.add("OMISEAPP");
							} else if (activity.wagamachiAppEnabled) {
								slideMenuItems.add("WAGAMACHIAPP");
							}

						}

					}

				} else {
					slideMenuItems.add(activity.footerButton1);

					if (activity.useMeaca) {
						slideMenuItems.add("MEACA,");
					} else {
						slideMenuItems.add("MEMBER,");
					}

					slideMenuItems.add(activity.footerButton2);
					slideMenuItems.add(activity.footerButton3);
					slideMenuItems.add(activity.footerButton4);
					slideMenuItems.add(activity.footerButton5);

					if (activity.fullMenu) {

						if (activity.shopSearchEnabled || activity.shopSearchV2 || activity.shopSearchV3) {
							slideMenuItems.add("OMISE_SEARCH");
						} else if (activity.appleCarEnabled) {
							slideMenuItems.add("APPLE_CAR");
						} else if ((activity.omiseAppEnabled) || (activity.wagamachiAppEnabled)) {

							slideMenuItems.add("SHOPCODE");

							if (activity.omiseAppEnabled) {
								slideMenuItems.add("OMISEAPP");
							} else if (activity.wagamachiAppEnabled) {
								slideMenuItems.add("WAGAMACHIAPP");
							}

						}

					}
				}

			}

			// Reads "button1", "button2", ... in sequence until a key is missing, so a gap stops
			// the scan. Each type goes in at its drawer_index, or is appended when the index is
			// past the end. Example: with 6 items and drawer_index 2, the new type becomes item 2
			// and the old items 2–5 shift to 3–6. Later entries see the list already grown. A
			// JSONException ends the scan but keeps the entries already inserted.
			try {
				String type;
				for (int cnt = 1; ; cnt++) {

					if (activity.buttonSetting.buttons.has("button" + String.valueOf(cnt))) {
						int nIndex = activity.buttonSetting.buttons.getJSONObject("button" + String.valueOf(cnt)).getInt("drawer_index");

						type = activity.buttonSetting.buttons.getJSONObject("button" + String.valueOf(cnt)).getString("type");

						if (nIndex >= slideMenuItems.size()) {
							// 範囲外の場合は、末尾に追加
							slideMenuItems.add(type);
						} else {
							slideMenuItems.add(nIndex, type);
						}
					} else {
						// なくなるまで
						break;
					}

				}
			} catch (JSONException e) {
			}


		} else {

		// Non-customized path: menuEnabled chooses the extended or master-based layouts, otherwise
		// a short list with menuButton entries but no footer buttons 2–5.
		if (menuEnabled) {

		if (activity.extendedMenu) {

			slideMenuItems.add(activity.footerButton1);

			slideMenuItems.add(activity.extendedButton1);
			slideMenuItems.add(activity.extendedButton2);
			slideMenuItems.add(activity.extendedButton3);

			slideMenuItems.add("COUPON,");

			slideMenuItems.add(activity.extendedButton4);
			slideMenuItems.add(activity.extendedButton5);
			slideMenuItems.add(activity.extendedButton6);
			slideMenuItems.add(activity.extendedButton7);

			slideMenuItems.add(activity.extendedButton8);

			slideMenuItems.add(activity.footerButton5);

		} else {

			// マスタに応じたメニューの設定
			if (activity.fullMenu) {
				slideMenuItems.add(activity.footerButton1);

				if (activity.useMeaca) {
					slideMenuItems.add("MEACA,");
				} else if (activity.useMypage) {
					slideMenuItems.add("MYPAGE,");
				} else {
					slideMenuItems.add("MEMBER,");
				}

				slideMenuItems.add(activity.menuButton1);

				slideMenuItems.add(activity.menuButton2);
				slideMenuItems.add(activity.menuButton3);

				slideMenuItems.add(activity.footerButton4);

				slideMenuItems.add(activity.menuButton5);

				slideMenuItems.add(activity.footerButton3);
				slideMenuItems.add(activity.menuButton4);
				slideMenuItems.add(activity.footerButton2);
				slideMenuItems.add(activity.footerButton5);

				// The enclosing branch has already required fullMenu, so these extras are always
				// considered here.
				if (activity.fullMenu) {
					if (activity.shopSearchEnabled || activity.shopSearchV2 || activity.shopSearchV3) {
						slideMenuItems.add("OMISE_SEARCH");
					} else if (activity.appleCarEnabled) {
						slideMenuItems.add("APPLE_CAR");
					} else if ((activity.omiseAppEnabled) || (activity.wagamachiAppEnabled)) {
						slideMenuItems.add("SHOPCODE");
						if (activity.omiseAppEnabled) {
							slideMenuItems.add("OMISEAPP");
						} else if (activity.wagamachiAppEnabled) {
							slideMenuItems.add("WAGAMACHIAPP");
						}
					}

				}

			} else {
				slideMenuItems.add(activity.footerButton1);

				if (activity.useMeaca) {
					slideMenuItems.add("MEACA,");
				} else if (activity.useMypage) {
					slideMenuItems.add("MYPAGE,");
				} else {
					slideMenuItems.add("MEMBER,");
				}

				slideMenuItems.add(activity.menuButton1);
				slideMenuItems.add(activity.menuButton2);
				slideMenuItems.add(activity.menuButton3);

				slideMenuItems.add(activity.footerButton4);

				slideMenuItems.add(activity.menuButton5);

				slideMenuItems.add(activity.footerButton3);
				slideMenuItems.add(activity.menuButton4);
				slideMenuItems.add(activity.footerButton2);
				slideMenuItems.add(activity.footerButton5);
			}

		}

		} else {
			slideMenuItems.add(activity.footerButton1);

			if (activity.useMeaca) {
				slideMenuItems.add("MEACA,");
			} else if (activity.useMypage) {
				slideMenuItems.add("MYPAGE,");
			} else {
				slideMenuItems.add("MEMBER,");
			}

			slideMenuItems.add(activity.menuButton1);
			slideMenuItems.add(activity.menuButton2);
			slideMenuItems.add(activity.menuButton3);

			slideMenuItems.add(activity.menuButton5);
			slideMenuItems.add(activity.menuButton4);
		}

		}

		// 表示指定に応じて絞り込み、末尾の指定を除去
		ArrayList<String> visibleItems = new ArrayList<String>();
		// Keeps only entries that isItemVisible accepts and strips a ",true" flag, e.g.
		// "COUPON,false" is dropped and "MEMBER,true" becomes "MEMBER,". The list object itself is
		// refilled in place.
		for (int i = 0; i < slideMenuItems.size(); i++) {
			if (isItemVisible(slideMenuItems.get(i))) {
				visibleItems.add(stripFlag(slideMenuItems.get(i)));
			}
		}
		slideMenuItems.clear();
		slideMenuItems.addAll(visibleItems);

	}

	/**
	 * The order matters: removeDuplicates works on the labels that buildMenuItems produced, and
	 * the rows and filler height use the final count. Any exception ends the method silently, so
	 * the viewer may get nothing or only part of the views.
	 */
	public void show(LinearLayout viewer) {

		try {
			buildMenuItems();

			loadFooterItems();

			removeDuplicates();

			if (listView == null) {
				listView = new ListView(this.context);

			}

			// BITMAP読み込み

			// 画像情報を取得
			String filePath = AppPreferences.getInstance(this.context
					.getApplicationContext()).getMenuImagePath()
					+ "drawer_menu_setting.png";
			File f = new File(filePath);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the image dimensions without allocating pixels; only
			// outHeight is used, as the height of one row.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), options);

			int imgHeight = options.outHeight;

			// 画像情報を取得 footer用
			String filePath2 = AppPreferences.getInstance(this.context
					.getApplicationContext()).getNavImagePath()
					+ "nav_bar_bg.png";
			File f2 = new File(filePath2);

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f2.getAbsolutePath(), options2);

			int imgFooterHeight = options2.outHeight;

			// 画面サイズを取得

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

			int width = displayMetrics.widthPixels;

			// Filler height is the screen height minus the rows' height, plus the footer height.
			// Example: 1920 − (120 × 8 − 150) = 1110 px.
			int height = displayMetrics.heightPixels
					- ((imgHeight * slideMenuItems.size()) - imgFooterHeight);

			LayoutParams layoutParams = new LayoutParams(width, height);

			ImageView imgView = new ImageView(this.context);

			// drawerBgColor is expected as decimal "r,g,b". A parse failure here throws before
			// anything is added to the viewer.
			List<String> bgRgb = Arrays.asList(activity.drawerBgColor
					.split(","));

			float bgAlpha = Float.parseFloat(activity.drawerBgAlpha);

			// In checkerMode the filler is plain white and the configured alpha is not applied.
			if (activity.checkerMode) {
				imgView.setBackgroundColor(Color.WHITE);
			} else {
				imgView.setBackgroundColor(Color.rgb(
						Integer.parseInt(bgRgb.get(0)),
						Integer.parseInt(bgRgb.get(1)),
						Integer.parseInt(bgRgb.get(2))));
				imgView.setAlpha(bgAlpha);
			}

			// The empty listener makes the filler clickable, so taps on it are consumed by it.
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			imgView.setLayoutParams(layoutParams);

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Forces the list to redraw whenever the scroll state changes.
					view.invalidate();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}

			});

			// A nonzero configured color gives a 1 px divider; otherwise the divider is
			// transparent with zero height.
			if (activity.colorSetting.dividerColor != 0) {
				listView.setDivider(new ColorDrawable(activity.colorSetting.dividerColor));
				listView.setDividerHeight(1);
			} else {
				listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
				listView.setDividerHeight(0);
			}

			LayoutParams listLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			listView.setLayoutParams(listLayoutParams);

			List<NavigationItem> items = new ArrayList<NavigationItem>();

			// For each label a temporary button resolves the on/off images, and newDrawable gives
			// each item its own Drawable instance built from the button's constant state.
			for (int i = 0; i < slideMenuItems.size(); i++) {
				String label = slideMenuItems.get(i);

				NavigationItem item = new NavigationItem();

				NavigationButton button = new NavigationButton(
						this.context);
				button.setImage(label, ButtonPlacement.NAVIGATION_DRAWER);

				item.setOnIcon(button.getImageOn().getConstantState()
						.newDrawable());
				item.setOffIcon(button.getImageOff().getConstantState()
						.newDrawable());
				items.add(item);

			}

			// The resource id 0 is never used to build rows because getView inflates drawer_layout
			// itself.
			adapter = new DrawerAdapter(this.context, 0, items);

			listView.setAdapter(adapter);

			viewer.addView(listView);
			viewer.addView(imgView);

		} catch (Exception e) {

		}
	}

	/**
	 * An entry is visible unless the text after its last comma is "false" in any case; an empty
	 * suffix or any other suffix counts as visible. Any key containing "MEMBER" is also hidden
	 * when memberMenuEnabled is false, whatever its flag.
	 */
	public boolean isItemVisible(String key) {
		boolean visible;
		String suffix = key.substring(key.lastIndexOf(",") + 1);
		if (suffix.isEmpty()) {
			visible = true;
		} else {
			visible = !suffix.toLowerCase().equals("false");
		}

		if (key.contains("MEMBER")) {
			if (activity.memberMenuEnabled == false) {
				visible = false;
			}
		}
		return visible;
	}

	/*
	 * 複数ボタンで表示の重複除去
	 */
	public void removeDuplicates() {

		ArrayList<String> listWithoutDuplicates = new ArrayList<String>();

		// ボタンタイプビットフラグ
		long bitFldMove = 0;
		long bitFldMypage = 0;
		// WEBは個別対応
		// URLで判断
		TreeSet<String> webUrlSet = new TreeSet<String>();

		// 配置優先順にフィルタ
		for (String label : slideMenuItems) {
			NavigationButton button = new NavigationButton(context);
			button.setImage(label, ButtonPlacement.NAVIGATION_DRAWER);

			// ドロワーボタンではない
			if (button.moveType != MoveType.MOVE_DRAWER) {
				// マイページ遷移ではない
				if (button.moveType != MoveType.MOVE_MYPAGE) {
					// 遷移オプションボタンならば、遷移ボタンバイナリ値と合成処理
					if (button.moveType.getCode() < 100) {
						// MOVE系
						long moveBit = 0x0000000000000001 << button.moveType.ordinal();
						// MOVE系が未配置の場合に登録
						if ((bitFldMove & moveBit) == 0) {
							bitFldMove |= moveBit;
							listWithoutDuplicates.add(label);
						} else if (button.moveType == MoveType.MOVE_WEB) {
							// WEBボタン、かつタイプ指定済み、のときURL重複をチェック
							if (webUrlSet.contains(button.moveUrl) == false) {
								listWithoutDuplicates.add(label);
							}
						}
						// URLs are recorded for every code < 100 button after its check, including
						// the first of its type. Example: WEB(A), WEB(B), WEB(A) keeps the first
						// two and drops the third.
						if (button.moveUrl != null) {
							if (button.moveUrl.length() > 0) {
								webUrlSet.add(button.moveUrl);
							}
						}
						continue;
					} else {
						// マイページ系?
						long mypageBit = 0x0000000000000001 << (button.moveType
								.getCode() - 100);
						// マイページ遷移 が未配置の場合に登録
						if ((bitFldMypage & mypageBit) == 0) {
							bitFldMypage |= mypageBit;
							// 配置一覧にラベル追加
							listWithoutDuplicates.add(label);
							continue;
						}
					}

				} else {
					// マイページ遷移
					// 配置一覧にラベル追加
					listWithoutDuplicates.add(label);
					continue;
				}

			}
		}

		// The old list is cleared only if it is non-empty, and the field is then replaced by a new
		// list. A caller still holding the old list from getmSlideMenuContents sees it emptied.
		if ((slideMenuItems != null) && (slideMenuItems.size() > 0)) {
			slideMenuItems.clear();

			slideMenuItems = null;
		}

		slideMenuItems = new ArrayList<String>(listWithoutDuplicates);

	}

	/**
	 * Does nothing unless the account id is non-null and non-empty. It loads badgeState for that
	 * id, then re-runs getView for each badge-bearing label, pairing child index i with adapter
	 * position first + i. Finally it notifies the adapter so every visible row rebinds.
	 */
	public void refreshBadges() {

		if (activity.account.getId() != null) {

			if (!activity.account.getId().equals("")) {

				badgeState = activity.badgeSource
						.loadFor(activity.account.getId());

				if (listView != null) {
					if (listView.getAdapter() != null) {

						int first = listView.getFirstVisiblePosition();

						for (int i = 0; i < slideMenuItems.size(); i++) {
							NavigationButton button = new NavigationButton(
									context);
							button.setImage(slideMenuItems.get(i),
									ButtonPlacement.NAVIGATION_DRAWER);

							if (button.badgeType != BadgeType.BADGE_NONE) {

								if (slideMenuItems.size() > first + i) {

									// バッジ再描画
									final View view = listView.getChildAt(i);

									listView.getAdapter().getView(i + first,
											view, listView);

								}

							}
						}

					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}

		}

	}

	/**
	 * Nulls the context, activity and resources. show(), getView or refreshBadges after this would
	 * dereference a null activity.
	 */
	public void release() {

		context = null;
		activity = null;
		resources = null;

		if (listView != null) {

			listView.setOnScrollListener(null);
			listView.setAdapter(null);

			listView = null;
		}

		if (slideMenuItems != null) {
			slideMenuItems.clear();
			slideMenuItems = null;
		}

		if (footerItems != null) {
			footerItems.clear();
			footerItems = null;
		}

		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}

		clickListener = null;

		if (badgeState != null) {
			badgeState.release();
			badgeState = null;
		}

	}

	/**
	 * Row count comes from slideMenuItems, not from the NavigationItem list, so the two must match
	 * in length.
	 */
	public class DrawerAdapter extends ArrayAdapter<NavigationItem> {

		private LayoutInflater inflater;

		public DrawerAdapter(Context context, int textViewResourceId,
				List<NavigationItem> items) {
			super(context, textViewResourceId, items);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (slideMenuItems != null) {

				count = slideMenuItems.size();

			}

			return count;
		}

		/**
		 * A fresh row gets its own NavigationButton with the tag used for lookup below, and is
		 * bound and given the click listener once. A recycled row keeps its button and only has
		 * its icons and badge rebound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NavigationItem navItem = getItem(position);
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.drawer_layout, null);
				FrameLayout holderLayout = view
						.findViewById(R.id.drawer_cell_frame);

				navItem.button = new NavigationButton(context);
				navItem.button.setTag("NavigationButton");

				// The id is the position at inflation time; a recycled row keeps that first id.
				navItem.button.setId(position);
				holderLayout.addView(navItem.button);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);

				params.gravity = Gravity.LEFT;

				navItem.button.setLayoutParams(params);

				bindMenuItem(position, navItem.button);

				// ボタンクリックリスナーを設定
				attachClickListener(position, navItem.button);

			}

			NavigationButton rowButton = view
					.findViewWithTag("NavigationButton");
			bindMenuItemIcons(position, rowButton, navItem.onIcon,
					navItem.offIcon);

			// On a 480-wide screen the row button is forced to 41.666 dp tall.
			if (activity.getScreenWidth() == 480f) {
				float apply_height_px = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 41.666f,
						resources.getDisplayMetrics());
				FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) rowButton
						.getLayoutParams();
				buttonParams.height = (int) apply_height_px;
				rowButton.setLayoutParams(buttonParams);
			}

			// With no badge id stored for the group, the row is returned without touching the
			// badge view.
			if (AppPreferences.getInstance(getContext())
					.getBadgeId(activity.groupId).equals("")) {
				return view;
			}

			TextView badgeTextView = view
					.findViewById(R.id.textView1);

			badgeTextView.bringToFront();
			badgeTextView.setVisibility(View.INVISIBLE);

			// Stamp badges count as at most 1, so a stamp row can only show "NEW".
			int badgeNum = 0;

			if (rowButton.badgeType == BadgeType.BADGE_COUPON) {
				if ((badgeState != null)
						&& (badgeState.couponBadges != null)) {
					badgeNum = badgeState.couponBadges
							.size();
				}
			} else if (rowButton.badgeType == BadgeType.BADGE_NEWS) {
				if ((badgeState != null) && (badgeState.newsBadges != null)) {
					badgeNum = badgeState.newsBadges.size();
				}
			} else if (rowButton.badgeType == BadgeType.BADGE_TIMELINE) {
				if (badgeState != null && (badgeState.timelineBadges != null)) {
					badgeNum = badgeState.timelineBadges.size();
				}
			} else if (rowButton.badgeType == BadgeType.BADGE_STAMP) {
				if (badgeState != null && (badgeState.stampBadges != null)) {
					if (badgeState.stampBadges.size() > 0) {
						badgeNum = 1;
					}
				}
			} else if (rowButton.badgeType == BadgeType.BADGE_TICKET) {
				if ((badgeState != null)
						&& (badgeState.ticketBadges != null)) {
					badgeNum = badgeState.ticketBadges.size();
				}
			}

			//バッジ表示位置を画像座標から20dpの後ろに配置
			int badgePositionRight = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20,
					resources.getDisplayMetrics())
					* activity.getScale());

			badgeTextView.setTextSize(12 * activity.getScale());

			if (badgeNum == 0) {
				badgeTextView.setVisibility(View.INVISIBLE);
			} else {

				String badgeString = null;
				// 2–9 go in a fixed square of 21 dp × scale; 1 shows "NEW" and 10 or more show the
				// number, both wrap-sized. Example: 3 → "3" in the square, 12 → "12", 1 → "NEW".
				if (1 < badgeNum && badgeNum < 10) {
					int changed_px = (int) (TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 21,
							resources.getDisplayMetrics())
							* activity.getScale());

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							changed_px, changed_px);
					layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					layoutParams.rightMargin = badgePositionRight;
					badgeTextView.setLayoutParams(layoutParams);

					badgeString = String.valueOf(badgeNum);
				} else {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					layoutParams.rightMargin = badgePositionRight;
					badgeTextView.setLayoutParams(layoutParams);

					if (badgeNum == 1) {
						badgeString = "NEW";
					} else {
						badgeString = String.valueOf(badgeNum);
					}
				}
				badgeTextView.setText(badgeString);
			}

			if (badgeNum != 0) {
				badgeTextView.setVisibility(View.VISIBLE);
			}

			return view;
		}

	}

	/**
	 * Holds one row's precomputed on/off icons and the button created when that row was first
	 * inflated.
	 */
	public class NavigationItem {

		private Drawable onIcon;
		private Drawable offIcon;
		private NavigationButton button;

		public NavigationItem() {

		}

		public void setOnIcon(Drawable onIcon) {
			this.onIcon = onIcon;
		}

		public void setOffIcon(Drawable offIcon) {
			this.offIcon = offIcon;
		}

	}

	/**
	 * Returns the live list; buildMenuItems and removeDuplicates replace the field with a new
	 * list, so a held reference can go stale.
	 */
	public ArrayList<String> getmSlideMenuContents() {
		return slideMenuItems;
	}

	/**
	 * Stores the listener for the drawer rows instead of registering it on this view itself.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
