/*
 * Backs a RecyclerView of ShopItem rows in an edit screen, where rows reorder by dragging their
 * handle and swipe open to a delete button. inflateRow takes the parent's context as the
 * RootActivityImpl. bindRow lays out each row in code from dpUnit, the scale factor and the
 * activity flags isOfuroSearch, isCoralTheme and useImageDeleteButton, which choose the icon paths
 * and the delete color or image. Moves swap entries in the shared list and report the list to the
 * ShopOrderListener. A delete runs at once when isDuplicateShop finds another shop in the same
 * area; otherwise it asks for confirmation first.
 */
package jp.gartador.hayataro.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.common.method.BitmapUtil;
import jp.gartador.hayataro.listener.OnStartDragListener;
import jp.gartador.hayataro.listener.ShopOrderListener;
import jp.gartador.hayataro.model.ShopItem;
import jp.gartador.hayataro.storage.AppStorage;

/**
 * Builds on the swipe library's adapter for per-position swipe state. Implements ItemTouchAdapter
 * so drag handling can report moves through onItemMove.
 */
public class ShopEditAdapter extends RecyclerSwipeAdapter implements ItemTouchAdapter {

    /**
     * Holds the caller's list itself, not a copy. Swaps and removals change it in place, and the
     * same reference goes to the order listener and to shopListHandler.
     */
    private List<ShopItem> shops;
    /**
     * Null until inflateRow assigns it from the parent. The delete handlers, dialog and storage
     * lookups rely on it, and they only run on rows that were already inflated.
     */
    private Context context;

    /**
     * Receives a holder whenever its handle is pressed.
     */
    private OnStartDragListener dragStarter;
    /**
     * Notified with the whole list after each swap.
     */
    private ShopOrderListener orderSaver;
    /**
     * Assigned in the constructor and again in inflateRow. Both contexts must be a
     * RootActivityImpl, and its flags steer icons, colors and the delete button look.
     */
    RootActivityImpl activity;
    DisplayMetrics metrics;
    /**
     * One dp in pixels divided by activity.densityDivisor, kept with its fraction. Worked example:
     * density 3.0 with a divisor of 2 gives 1.5; each size built from it is truncated only at the
     * end, so 66 units make a 99 px row.
     */
    float dpUnit;

    /**
     * Caches one row's views, found by id in row_shop_edit. As an ItemTouchViewHolder it is tinted
     * while held during a drag.
     */
    public static class ShopViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {

        public final SwipeLayout swipeLayout;
        public final FrameLayout rowFrame;
        public final FrameLayout deleteFrame;
        public final TextView deleteText;
        public final ImageView iconMinus;
        public final FrameLayout textFrame;
        public final TextView nameText;
        public final ImageView handle;
        public final FrameLayout lineView;

        public ShopViewHolder(View v) {
            super(v);

            swipeLayout = v.findViewById(R.id.swipe_layout);
            rowFrame = v.findViewById(R.id.frame_row_edit_shop);
            deleteFrame = v.findViewById(R.id.frame_delete);
            deleteText = v.findViewById(R.id.text_delete);
            iconMinus = v.findViewById(R.id.img_icon_minus);
            textFrame = v.findViewById(R.id.frame_text);
            nameText = v.findViewById(R.id.text_shop_name);
            handle = v.findViewById(R.id.handle);
            lineView = v.findViewById(R.id.line);
        }

        @Override
        public void onItemSelected() {
            // Gray highlight for the row being dragged.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Restores the white background set in inflateRow.
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Stores the list by reference and reads the display metrics once. The context itself is
     * stored only by inflateRow.
     */
    public ShopEditAdapter(List<ShopItem> shops, Context context, OnStartDragListener dragStarter, ShopOrderListener orderSaver) {
        this.shops = shops;
        this.dragStarter = dragStarter;
        this.orderSaver = orderSaver;
        this.activity = (RootActivityImpl) context;
        this.metrics = context.getResources().getDisplayMetrics();
    }

    //データの重複チェック
    private boolean isDuplicateShop(String shopID, int areaID) {
        // Scans every shop, including the one being deleted, and returns true at the first one
        // with the same area id but another shop id. Example: with (A, area 1) and (B, area 1),
        // deleting A finds B and gives true; a lone (C, area 2) gives false. Each shop's id must
        // be non-null for equals.
        for (ShopItem shop : shops) {
            //area_id一致かつshop_id不一致
            if (shop.getAreaId() == areaID && !shop.getShopId().equals(shopID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // One id for all positions, used by the swipe item manager to find each row's SwipeLayout.
        return R.id.swipe_layout;
    }

    public ShopViewHolder inflateRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_shop_edit, parent, false);

        //白色に設定
        itemView.setBackgroundColor(Color.WHITE);

        // Taken from the parent for each new row, so later dialogs use the RecyclerView's context.
        this.context = parent.getContext();
        this.activity = (RootActivityImpl) context;

        return new ShopViewHolder(itemView);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two positions and hands the updated list to orderSaver before the move is
        // announced to the view.
        Collections.swap(shops, fromPosition, toPosition);
        orderSaver.onOrderChanged(shops);
        notifyItemMoved(fromPosition, toPosition);
    }


    @Override
    public void onItemDismiss(int position) {
    }


    /**
     * Takes an adapter position. getAdapterPosition() can return NO_POSITION (-1), and remove(-1)
     * throws, so the delete handlers ignore a tap on a row that is already being removed.
     */
    public void removeShop(int position) {
        shops.remove(position);
        // Animates the removal, then makes the rows from position onward bind again, so
        // mItemManger.bind gets their shifted positions.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, shops.size());
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ShopViewHolder is created by onCreateViewHolder, so this cast always holds.
        ShopViewHolder vh = (ShopViewHolder) holder;
        bindRow(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //行の定義
        return inflateRow(parent, viewType);
    }

    public void bindRow(final ShopViewHolder vh, int position) {
        // Positions handed in by RecyclerView are below getItemCount, so the lookup stays in
        // range.
        final ShopItem shop = shops.get(position);

        //dpの1単位
        dpUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics) / this.activity.densityDivisor;

        //行枠全体
        FrameLayout.LayoutParams frame_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        //変数
        FrameLayout.LayoutParams fl_p;
        FrameLayout.LayoutParams img_p;
        FrameLayout.LayoutParams delete_p;

        //リスト内行の定義
        //行枠の高さ設定
        frame_p.height = (int) (66 * dpUnit);
        // 66 units tall and as wide as the parent. With the field's example of 1.5 per unit, that
        // is 99 px.
        vh.rowFrame.setLayoutParams(frame_p);
        // A tap on the row body closes any opened swipe.
        vh.rowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //現在の位置リセット
                vh.swipeLayout.close();

            }
        });


        //Iconフレームの子要素


        //疑似ボタンのアイコン
        String iconPath = "omiseapp/edit_icon_minus.png";
        // isOfuroSearch switches the minus icon to another folder; otherwise the default path is
        // kept.
        if (activity.isOfuroSearch) {
            iconPath = "ofurosearch/edit_icon_minus.png";
        }
        File img_src = new File(AppStorage.getInstance(this.activity.getApplicationContext()).getImagePath() + iconPath);
        // The file must exist: decodeFile returns null when it cannot read one, and the width is
        // read from this bitmap below.
        Bitmap bitmap = BitmapFactory.decodeFile(img_src.getAbsolutePath());
        // A scale factor of exactly 1.0 keeps the decoded size. Any other factor multiplies both
        // sides. Example: 30 x 30 px at 2.0 gives 60 x 60 px.
        if (activity.getScaleFactor() != 1.0f) {
            bitmap = BitmapUtil.resize(bitmap, bitmap.getWidth() * activity.getScaleFactor(), bitmap.getHeight() * activity.getScaleFactor());
        }
        vh.iconMinus.setImageBitmap(bitmap);
        img_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        img_p.gravity = Gravity.CENTER_VERTICAL;
        img_p.leftMargin = (int) (dpUnit * 10);
        vh.iconMinus.setLayoutParams(img_p);
        // Tapping the minus icon opens the swipe to show the delete frame.
        vh.iconMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vh.swipeLayout.open();
            }
        });


        //TextFrameの中要素
        fl_p = new FrameLayout.LayoutParams(
                (int) (this.activity.getScreenWidth() * 0.75),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_p.gravity = Gravity.CENTER_VERTICAL;
        // The text starts 26 units plus the minus icon's width from the left, which leaves 16
        // units after the icon's 10-unit margin. Example: dpUnit 1.5 with a 45 px icon gives 39 +
        // 45 = 84 px. It reads bitmap before bitmap is replaced by the handle icon.
        fl_p.leftMargin = (int) (dpUnit * 26) + bitmap.getWidth();
        vh.textFrame.setLayoutParams(fl_p);
        //店舗名
        vh.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * activity.getScaleFactor());
        // The name is bold, dark and single-line, with an ellipsis at the end; its size above is
        // 14 sp times the scale factor.
        vh.nameText.setTypeface(Typeface.DEFAULT_BOLD);
        vh.nameText.setText(shop.getName());
        vh.nameText.setMaxLines(1);
        vh.nameText.setEllipsize(TextUtils.TruncateAt.END);
        vh.nameText.setTextColor(Color.rgb(34, 34, 34));
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        vh.nameText.setLayoutParams(fl_p);

        //ドラッグ用のハンドラアイコン
        iconPath = "omiseapp/edit_icon_change.png";
        // The handle icon follows the same folder switch and scaling rule as the minus icon.
        if (activity.isOfuroSearch) {
            iconPath = "ofurosearch/edit_icon_change.png";
        }
        img_src = new File(AppStorage.getInstance(this.activity.getApplicationContext()).getImagePath() + iconPath);
        bitmap = BitmapFactory.decodeFile(img_src.getAbsolutePath());

        if (activity.getScaleFactor() != 1.0f) {
            bitmap = BitmapUtil.resize(bitmap, bitmap.getWidth() * activity.getScaleFactor(), bitmap.getHeight() * activity.getScaleFactor());
        }
        vh.handle.setImageBitmap(bitmap);
        img_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        img_p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        img_p.rightMargin = (int) (dpUnit * 10);
        img_p.leftMargin = (int) (dpUnit * 10);
        vh.handle.setLayoutParams(img_p);
        // Pressing the handle starts a drag at once through dragStarter. The listener returns
        // false, so the touch is not consumed.
        vh.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStarter.onStartDrag(vh);
                }
                return false;
            }
        });

        //Swipeアイコンのレイアウト設定
        delete_p = new FrameLayout.LayoutParams(
                (int) (70 * dpUnit),
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The frame revealed by the swipe is 70 units wide. The background flags are checked in
        // order: coral theme, then isOfuroSearch, then the image button, and the first true one
        // wins. With none set, the layout's own background stays.
        vh.deleteFrame.setLayoutParams(delete_p);
        //背景色の指定
        if (activity.isCoralTheme) {
            //オレンジ色の指定
            vh.deleteFrame.setBackgroundColor(Color.rgb(233, 101, 87));
        } else if (activity.isOfuroSearch) {
            //赤色の指定
            vh.deleteFrame.setBackgroundColor(Color.rgb(242, 31, 2));
        } else if (activity.useImageDeleteButton) {
            //削除ボタン画像を背景に指定
            File src = new File(AppStorage.getInstance(context).getResourcePath() + "omiseapp/edit_btn_delete.png");
            // This image is read from getResourcePath, unlike the icons, which use getImagePath.
            // It is scaled by the same rule and then becomes the frame's background drawable.
            Bitmap bitmap_delete = BitmapFactory.decodeFile(src.getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                bitmap_delete = BitmapUtil.resize(bitmap_delete, bitmap_delete.getWidth() * activity.getScaleFactor(), bitmap_delete.getHeight() * activity.getScaleFactor());
            }
            vh.deleteFrame.setBackground(new BitmapDrawable(context.getResources(), bitmap_delete));
        }

        vh.deleteFrame.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {

                // Ignores a tap on a row that is already leaving the adapter, before any deletion
                // or dialog starts.
                if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                //同一データかチェック
                if (isDuplicateShop(shop.getShopId(), shop.getAreaId())) {

                    // When another shop id shares the area, deletion runs without a dialog. The
                    // order is activity first, then the list at the current adapter position, then
                    // shopListHandler.
                    activity.deleteShop(String.valueOf(shop.getShopId()), String.valueOf(shop.getAreaId())); //行削除
                    removeShop(vh.getAdapterPosition()); //データ削除
                    activity.shopListHandler.setShops(shops); //アクティビティにデータセット

                } else {

                    // Reached when no other shop id shares this area. The dialog shows the member
                    // number stored for that area id.
                    final String mobile = AppStorage.getInstance(context).getMemberNumber(String.valueOf(shop.getAreaId()));

                    String title = context.getResources().getString(R.string.dialog_confirm_title);
                    String message = context.getResources().getString(R.string.app_delete_attention) + "\n" + "APP :" + shop.getName() + "\n" + "モバイル会員番号 :" + mobile;
                    String str_yes = context.getResources().getString(R.string.dialog_button_yes);
                    String str_no = context.getResources().getString(R.string.dialog_button_cancel);
                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(str_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked again on confirmation, because the row can leave the
                                    // adapter while the dialog is open.
                                    if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                        return;
                                    }
                                    // The same order as the immediate path: activity, then the
                                    // list at the current position, which drags may have changed,
                                    // then shopListHandler.
                                    activity.deleteShop(String.valueOf(shop.getShopId()), String.valueOf(shop.getAreaId())); //行削除
                                    removeShop(vh.getAdapterPosition()); //データ削除
                                    activity.shopListHandler.setShops(shops); //アクティビティにデータセット
                                }
                            })
                            .setNegativeButton(str_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // Applied after show(), so only the two buttons can close the dialog.
                    dialog.setCancelable(false);
                    // The message TextView can be found only after show(); it is centered here.
                    TextView text = dialog.findViewById(android.R.id.message);
                    text.setGravity(Gravity.CENTER);

                }
            }
        });

        //Swipeアイコンの文字色・サイズ等の指定
        vh.deleteText.setText("削除");
        vh.deleteText.setTextColor(Color.WHITE);
        // The label is 12 sp times the scale factor, white and centered in the delete frame.
        vh.deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * activity.getScaleFactor());
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_p.gravity = Gravity.CENTER;
        vh.deleteText.setLayoutParams(fl_p);

        //削除ボタン画像を使う場合は削除の文字を非表示
        if (activity.useImageDeleteButton) {
            // With the image button, the label is hidden, so the picture alone marks the delete
            // action.
            vh.deleteText.setVisibility(View.INVISIBLE);
        }

        //下辺の区切り線(高さ1px)
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        fl_p.gravity = Gravity.BOTTOM;
        // A 1 px gray line along the bottom of the row, not scaled by dpUnit.
        vh.lineView.setLayoutParams(fl_p);
        vh.lineView.setBackgroundColor(Color.rgb(184, 184, 184));

        //全体Frameの高さを指定する
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The swipe layout fills its parent. mItemManger.bind then gives the row and position to
        // the swipe item manager, which keeps track of which positions are open.
        vh.swipeLayout.setLayoutParams(fl_p);
        //行にバインド
        this.mItemManger.bind(vh.itemView, position);

    }
}
