/*
 * Shows a bottom sheet with a grid of mini games and reports which one the user taps.
 * show(Context) builds a new BottomSheetDialog, inflates the sheet layout and attaches a
 * MiniGameAdapter whose click listener is this object. onGameClick forwards the choice to the
 * OnGameSelectedListener and then dismisses the dialog. The static show overload creates,
 * configures and shows an instance in one call. Errors while building or showing are logged, not
 * thrown.
 */
package com.sq.dlyz_flutter.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sq.dlyz_flutter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信小游戏选择弹窗
 */
public class WechatMiniGameSheet implements MiniGameAdapter.OnGameClickListener {
    private static final String TAG = "WechatMiniGameSheet";
    
    private final List<MiniGameOption> gameOptions;
    /**
     * Replaced on each show call, so onGameClick only dismisses the most recently created dialog.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Optional; when null, a tap only closes the sheet.
     */
    private OnGameSelectedListener onGameSelectedListener;
    
    public interface OnGameSelectedListener {
        void onGameSelected(MiniGameOption gameOption);
    }
    
    public WechatMiniGameSheet(List<MiniGameOption> gameOptions) {
        // A null list becomes an empty one so the size() calls in show cannot fail; the sheet then
        // shows an empty grid.
        this.gameOptions = gameOptions != null ? gameOptions : new ArrayList<>();
    }
    
    public void setOnGameSelectedListener(OnGameSelectedListener listener) {
        this.onGameSelectedListener = listener;
    }
    
    @Override
    public void onGameClick(MiniGameOption gameOption) {
        Log.d(TAG, "Game selected: " + gameOption.getTitle());
        
        // The listener runs before dismissal, while the sheet is still on screen.
        if (onGameSelectedListener != null) {
            onGameSelectedListener.onGameSelected(gameOption);
        }
        
        // 关闭弹窗
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }
    
    /**
     * 显示小游戏选择弹窗
     */
    public void show(Context context) {
        try {
            // 创建弹窗
            bottomSheetDialog = new BottomSheetDialog(context);
                        
            // 设置背景
            bottomSheetDialog.setOnShowListener(dialog -> {
                // Runs when the dialog is shown, after setContentView has placed the layout inside
                // the design_bottom_sheet container whose background is replaced here.
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = sheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackground(ContextCompat.getDrawable(context, R.drawable.wechat_mini_game_sheet_bg));
                }
            });
            
            // 加载布局
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_wechat_mini_game_sheet, null);
            
            // 设置RecyclerView
            RecyclerView rvMiniGames = view.findViewById(R.id.rv_mini_games);
            // 根据游戏数量动态设置spanCount，游戏数量少时使用更小的列数
            int spanCount = gameOptions.size() < 3 ? 2 : 3;
            rvMiniGames.setLayoutManager(new GridLayoutManager(context, spanCount));
            
            MiniGameAdapter adapter = new MiniGameAdapter(context, gameOptions);
            // Passing this routes every row tap to onGameClick, which closes the sheet.
            adapter.setOnGameClickListener(this);
            rvMiniGames.setAdapter(adapter);
            
            bottomSheetDialog.setContentView(view);
            
            // 显示弹窗
            bottomSheetDialog.show();
            
            Log.d(TAG, "WechatMiniGameSheet shown with " + gameOptions.size() + " games");
        } catch (Exception e) {
            Log.e(TAG, "Failed to show dialog: " + e.getMessage());
        }
    }
    
    /**
     * 便捷方法：直接显示弹窗
     */
    public static void show(Context context, List<MiniGameOption> gameOptions, OnGameSelectedListener listener) {
        try {
            WechatMiniGameSheet sheet = new WechatMiniGameSheet(gameOptions);
            sheet.setOnGameSelectedListener(listener);
            sheet.show(context);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create and show dialog: " + e.getMessage());
        }
    }
}
