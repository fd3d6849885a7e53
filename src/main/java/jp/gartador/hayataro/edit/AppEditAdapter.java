/*
 * Backs a RecyclerView of AppItem rows in an edit screen. Each row can be reordered by dragging a
 * handle, or swiped open to show a delete button. onCreateViewHolder inflates a row and takes the
 * parent's context as the RootActivityImpl. onBindViewHolder then builds every size, icon and
 * listener in code from dpUnit and the activity's scale factor. Drags reach onItemMove, which
 * swaps entries in the shared list and passes the list to the AppOrderListener. A delete asks for
 * confirmation, tells the activity, removes the row and hands the same list back to
 * activity.appListHandler.
 */
package jp.gartador.hayataro.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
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
import jp.gartador.hayataro.listener.AppOrderListener;
import jp.gartador.hayataro.listener.OnStartDragListener;
import jp.gartador.hayataro.model.AppItem;
import jp.gartador.hayataro.storage.AppStorage;

/**
 * Extends the swipe library's RecyclerView adapter, which keeps open and closed swipe state per
 * position. Implements ItemTouchAdapter so drag handling can report moves through onItemMove.
 */
public class AppEditAdapter extends RecyclerSwipeAdapter implements ItemTouchAdapter {

    /**
     * Holds the very list the constructor received, not a copy. Swaps and removals change it in
     * place, and the order listener and the activity both receive this reference.
     */
    private List<AppItem> apps;
    /**
     * The constructor leaves this null, and inflateRow sets it from the parent. The delete dialog
     * and storage lookups use it, so it is valid once any row has been created.
     */
    private Context context;

    /**
     * Cast from the constructor's context and cast again in inflateRow from the parent's context.
     * Both must be a RootActivityImpl, or a ClassCastException follows.
     */
    RootActivityImpl activity;
    DisplayMetrics metrics;
    private OnStartDragListener dragStarter;
    private AppOrderListener orderSaver;
    /**
     * Pixels per layout unit, recomputed on every bind. Each size in bindRow is a multiple of it,
     * truncated to int. Example: density 2.0 with a divisor of 1 gives 2.0, so the 66-unit row is
     * 132 px tall and the delete frame is 140 px wide.
     */
    float dpUnit;

    /**
     * Caches the views of one row_shop_edit row, looked up by id once per inflated row. Through
     * ItemTouchViewHolder, the drag code can highlight the row while it is held.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder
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

        public AppViewHolder(View v) {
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
            // Light gray marks the row while it is being dragged, until onItemClear runs.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Returns to the white background that inflateRow gives every row.
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Keeps the list by reference and reads the display metrics once for dpUnit. The context is
     * not stored here, so context stays null until inflateRow runs.
     */
    public AppEditAdapter(List<AppItem> apps, Context context, OnStartDragListener dragStarter, AppOrderListener orderSaver) {
        this.apps = apps;
        this.dragStarter = dragStarter;
        this.orderSaver = orderSaver;
        this.activity = (RootActivityImpl) context;
        this.metrics = context.getResources().getDisplayMetrics();

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same id. The swipe item manager uses it to find the SwipeLayout
        // inside each row.
        return R.id.swipe_layout;
    }

    public AppViewHolder inflateRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_shop_edit, parent, false);

        //白色に設定
        itemView.setBackgroundColor(Color.WHITE);

        // Refreshed for each new row, so the dialog and storage calls use the RecyclerView's own
        // context.
        this.context = parent.getContext();
        this.activity = (RootActivityImpl) context;
        return new AppViewHolder(itemView);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries, then reports the whole reordered list before notifying the view.
        // The listener therefore sees the new order as soon as the row moves.
        Collections.swap(apps, fromPosition, toPosition);
        orderSaver.onOrderChanged(apps);
        notifyItemMoved(fromPosition, toPosition);

    }


    @Override
    public void onItemDismiss(int position) {
    }


    /**
     * Takes an adapter position. A value of -1 (NO_POSITION) makes remove throw, so the delete
     * dialog ignores a row that is already being removed.
     */
    public void removeApp(int position) {
        apps.remove(position);
        // notifyItemRemoved animates the removal. notifyItemRangeChanged makes the rows from
        // position onward bind again, so each bind, including mItemManger.bind, sees its new
        // position.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, apps.size());
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void bindRow(final AppViewHolder vh, int position) {
        // RecyclerView only binds positions below getItemCount, so this lookup stays inside apps.
        final AppItem appItem = apps.get(position);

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
        // The row height is fixed at 66 units, and the width fills the parent.
        vh.rowFrame.setLayoutParams(frame_p);
        //行枠Frame部のクリックリスナー
        vh.rowFrame.setOnClickListener(new View.OnClickListener() {
            // Tapping the row body closes an opened swipe, which hides the delete button again.
            @Override
            public void onClick(View view) {

                //現在の位置リセット
                vh.swipeLayout.close();

            }
        });

        //Iconフレームの子要素


        //疑似ボタンのアイコン
        File img_src = new File(AppStorage.getInstance(this.activity.getApplicationContext()).getImagePath() + "wagamachi/edit_icon_minus.png");
        // The minus icon file must exist under the storage image path: decodeFile gives null for a
        // missing file, and getWidth is called on the result here and below.
        Bitmap bitmap = BitmapFactory.decodeFile(img_src.getAbsolutePath());
        // Only a scale factor other than 1.0 resizes the icon, passing the original width and
        // height multiplied by the factor. Example: 40 x 40 px at 1.5 becomes 60 x 60 px.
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
        // The minus icon opens the swipe, showing the delete frame without a swipe gesture.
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
        // The text frame is three quarters of the screen wide and starts after the minus icon. The
        // icon sits 10 units in, so 26 units plus its width leaves a 16-unit gap. Example: dpUnit
        // 2 with a 40 px icon gives 92 px, and the icon ends at 60 px. This must run before bitmap
        // is reused for the handle.
        fl_p.leftMargin = (int) (dpUnit * 26) + bitmap.getWidth();
        vh.textFrame.setLayoutParams(fl_p);

        //アプリ名
        vh.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * activity.getScaleFactor());
        vh.nameText.setTypeface(Typeface.DEFAULT_BOLD);
        vh.nameText.setText(appItem.getName());
        vh.nameText.setMaxLines(1);
        vh.nameText.setEllipsize(TextUtils.TruncateAt.END);
        vh.nameText.setTextColor(Color.rgb(34, 34, 34));
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        vh.nameText.setLayoutParams(fl_p);


        //ドラッグ用のハンドラアイコン
        img_src = new File(AppStorage.getInstance(this.activity.getApplicationContext()).getImagePath() + "wagamachi/edit_icon_change.png");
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
        // On ACTION_DOWN the holder goes to dragStarter, so dragging starts as soon as the handle
        // is pressed. Returning false leaves the event unconsumed.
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
        // The delete frame is 70 units wide and as tall as the row. It is the area the swipe
        // reveals.
        vh.deleteFrame.setLayoutParams(delete_p);
        //背景色の指定
        //オレンジ色の指定
        vh.deleteFrame.setBackgroundColor(Color.rgb(243, 118, 0));

        vh.deleteFrame.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {

                // Looks up the member number stored for this item's area id, to show it in the
                // confirmation text.
                final String mobile = AppStorage.getInstance(context).getMemberNumber(String.valueOf(appItem.getAreaId()));

                String title = context.getResources().getString(R.string.dialog_confirm_title);
                String message = context.getResources().getString(R.string.app_delete_attention) + "\n" + "APP :" + appItem.getName() + "\n" + "モバイル会員番号 :" + mobile;
                String str_yes = context.getResources().getString(R.string.dialog_button_yes);
                String str_no = context.getResources().getString(R.string.dialog_button_cancel);
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(str_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checked again when confirming, because the dialog stays open
                                // after the tap and the row may have left the adapter in the
                                // meantime.
                                if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                // The activity deletes first. Then the row leaves the list at its
                                // current adapter position, not the bound position, which drags
                                // may have changed. Last, the shortened list goes to
                                // appListHandler.
                                activity.deleteApp(appItem.getShopId(), String.valueOf(appItem.getAreaId()));
                                removeApp(vh.getAdapterPosition()); //リストから削除
                                activity.appListHandler.setApps(apps); //アクティビティにデータセット

                            }
                        })
                        .setNegativeButton(str_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Set after show(), so the back key and outside taps no longer close the dialog;
                // only its two buttons do.
                dialog.setCancelable(false);
                // The message view exists only once show() has run, so it is found and centered
                // here.
                TextView text = dialog.findViewById(android.R.id.message);
                text.setGravity(Gravity.CENTER);
            }
        });

        //Swipeアイコンの文字色・サイズ等の指定
        vh.deleteText.setText("削除");
        // The delete label is white on the orange frame, 14 sp times the scale factor, and
        // centered.
        vh.deleteText.setTextColor(Color.WHITE);
        vh.deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * activity.getScaleFactor());
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_p.gravity = Gravity.CENTER;
        vh.deleteText.setLayoutParams(fl_p);

        //下辺の区切り線(高さ1px)
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        fl_p.gravity = Gravity.BOTTOM;
        // A gray divider 1 px high at the bottom of the row; it is not scaled by dpUnit.
        vh.lineView.setLayoutParams(fl_p);
        vh.lineView.setBackgroundColor(Color.rgb(184, 184, 184));

        //全体Frameの高さを指定する
        fl_p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The swipe layout fills its parent. The final mItemManger.bind gives the row and its
        // position to the swipe adapter's item manager, which tracks which positions are open.
        vh.swipeLayout.setLayoutParams(fl_p);
        //行にバインド
        this.mItemManger.bind(vh.itemView, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because onCreateViewHolder only creates AppViewHolder.
        AppViewHolder vh = (AppViewHolder) holder;
        bindRow(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //行の定義
        return inflateRow(parent, viewType);
    }
}
