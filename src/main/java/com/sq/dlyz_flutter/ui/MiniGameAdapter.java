/*
 * Binds a list of MiniGameOption items to RecyclerView rows inflated from item_mini_game, showing
 * each title and an icon loaded with Glide. A single OnGameClickListener, set after construction,
 * receives the option of a tapped row. The adapter keeps the caller's list itself, so the item
 * count and contents follow that list at bind time.
 */
package com.sq.dlyz_flutter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.sq.dlyz_flutter.R;

import java.util.List;

/**
 * 小游戏列表适配器
 */
public class MiniGameAdapter extends RecyclerView.Adapter<MiniGameAdapter.ViewHolder> {
    /**
     * Used both to inflate rows and as the scope for Glide requests.
     */
    private final Context context;
    /**
     * Held without copying; changes the caller makes appear only after the usual RecyclerView
     * notify calls.
     */
    private final List<MiniGameOption> gameOptions;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnGameClickListener onGameClickListener;

    public interface OnGameClickListener {
        void onGameClick(MiniGameOption gameOption);
    }

    public MiniGameAdapter(Context context, List<MiniGameOption> gameOptions) {
        this.context = context;
        this.gameOptions = gameOptions;
    }

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.onGameClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params from the XML apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mini_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MiniGameOption option = gameOptions.get(position);
        holder.tvGameName.setText(option.getTitle());
        
        // 加载图标
        if (option.getImageUrl() != null && !option.getImageUrl().isEmpty()) {
            // The placeholder covers both the loading state and a failed load, and circleCrop
            // makes every loaded icon round.
            Glide.with(context)
                    .load(option.getImageUrl())
                    .placeholder(R.drawable.game_icon_placeholder)
                    .error(R.drawable.game_icon_placeholder)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.ivGameIcon);
        } else {
            holder.ivGameIcon.setImageResource(R.drawable.game_icon_placeholder);
        }

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            if (onGameClickListener != null) {
                onGameClickListener.onGameClick(option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gameOptions.size();
    }

    /**
     * Looks up its two views once per inflated row so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGameIcon;
        TextView tvGameName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivGameIcon = itemView.findViewById(R.id.iv_game_icon);
            tvGameName = itemView.findViewById(R.id.tv_game_name);
        }
    }
}
