/*
 * Lists a fixed set of eight playback speeds in a RecyclerView and puts a check icon on the row
 * whose value equals the speed passed in. Each row binds one Speed. Tapping a row applies that
 * rate directly to the given VideoPlayer and then reports the same value through the callback. The
 * marked speed is fixed when the adapter is built, so moving the mark needs a new adapter.
 */
package com.ixrario.app.video.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.video.common.VideoPlayer;
import com.ixrario.app.video.models.Speed;

import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedControlViewHolder> {

    /**
     * Order here is the on-screen order. The float in each entry is compared with the current
     * speed and sent to the player; the string is only the label.
     */
    private final List<Speed> speedList = Arrays.asList(
            new Speed("0.25", 0.25f),
            new Speed("0.5", 0.5f),
            new Speed("0.75", 0.75f),
            new Speed("1", 1f),
            new Speed("1.25", 1.25f),
            new Speed("1.5", 1.5f),
            new Speed("1.75", 1.75f),
            new Speed("2", 2f)
    );

    private final VideoPlayer player;
    private final Action1<Float> action;
    /**
     * Rate that gets the check icon; each view holder copies it when it is created.
     */
    private final float currentSpeed;

    public SpeedAdapter(VideoPlayer player , float currentSpeed , Action1<Float> action) {
        this.player = player;
        this.action = action;
        this.currentSpeed = currentSpeed;
    }

    @NonNull
    @Override
    public SpeedControlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself. Every
        // holder created here gets the adapter's current speed.
        return new SpeedControlViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_item, parent, false) , currentSpeed);
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedControlViewHolder holder, int position) {
        holder.onBind(speedList.get(position));
    }

    @Override
    public int getItemCount() {
        return speedList.size();
    }

    public class SpeedControlViewHolder extends RecyclerView.ViewHolder {

        TextView speedName;
        Drawable selectedSpeed;
        float currentSpeed;


        public SpeedControlViewHolder(@NonNull View itemView , float currentSpeed) {
            super(itemView);
            speedName = itemView.findViewById(R.id.speed_text_view);
            this.currentSpeed = currentSpeed;
            selectedSpeed = itemView.getResources().getDrawable(R.drawable.ic_select);
        }

        public void onBind(Speed speed) {
            speedName.setText(speed.title);
            // Exact float comparison: a current speed of 1.0f marks the "1" row, while a value not
            // in the list, such as 1.1f, marks no row. The icon is explicitly cleared on a
            // mismatch because a recycled row could otherwise keep the mark from an earlier row.
            Drawable icon = speed.speed == currentSpeed ? selectedSpeed : null;
            speedName.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            // The listener is replaced on every bind, so a recycled row reports its new speed
            // rather than the one it showed before. The player changes first, then the callback
            // receives the same value.
            itemView.setOnClickListener(v -> {
                player.setSelectedSpeed(speed.speed);
                action.call(speed.speed);
            });
        }
    }
}
