/*
 * Feeds a RecyclerView from a list of TableCell items, turning each cell's CellType id into a view
 * type and back into a view and holder. It can also run a per-second elapsed timer kept in the
 * "timer" SharedPreferences. The timer stream starts from the stored value and stops when
 * stopTimer emits. It then writes its last value back unless clearTimer has set the cleared flag,
 * and restartTimer rebuilds it from whatever was stored.
 */
package com.ixrario.app.base.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.adapter.TableCellViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class AdaptiBaseAdapter extends RecyclerView.Adapter<TableCellViewHolder> {
    protected List<TableCell> items;

    public Observable<Long> timer;
    public PublishSubject<String> stopTimer;
    public PublishSubject<String> restartTimer;
    public Long timerLastValue = 0L;
    private boolean timerCleared;

    public CompositeSubscription compositeSubscription;
    public Context context;

    public boolean enableHighlighter = false;

    public void setItems(List<TableCell> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    /**
     * Leaves timer unset; only the constructor below creates a timer stream.
     */
    public AdaptiBaseAdapter(Context context, CompositeSubscription compositeSubscription){
        this.compositeSubscription = compositeSubscription;
        this.context = context;
        stopTimer = PublishSubject.create();
        ;
        restartTimer = PublishSubject.create();
        ;
    }

    /**
     * Linear scan for the first VIDEO_MENU cell; returns null rather than -1 when there is none,
     * so callers must check before unboxing.
     */
    public Integer findPositionVideoMenu() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == CellType.VIDEO_MENU) {
                return i;
            }
        }
        return null;
    }

    public AdaptiBaseAdapter(Context context,boolean isTimer, CompositeSubscription compositeSubscription) {
        super();
        this.context = context;
        this.compositeSubscription = compositeSubscription;
        stopTimer = PublishSubject.create();
        ;
        restartTimer = PublishSubject.create();
        ;
        //first for init, break flag for restart
        if(isTimer) {
            timer = getTimer();
            // Each restart emission replaces timer with a fresh stream seeded from the value last
            // saved, so a stop followed by a restart resumes counting where the stopped timer left
            // off.
            restartTimer.subscribe((restart) -> {
                timer = getTimer();
            });
        }else{
            // timerLastValue is still 0 here, so a non-timer adapter exposes a single 0 value.
            timer = Observable.just(timerLastValue);
        }
    }


    private Observable<Long> getTimer(){
        SharedPreferences timerPrefs = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
        timerLastValue = timerPrefs.getLong("timerValue",0);

        // Ticks count from 0 immediately, so with a stored 30 the stream emits 30, 31, 32 and so
        // on until stopTimer emits; cache shares one interval among all subscribers.
        Observable<Long> ticks = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS).takeUntil(stopTimer).map((tick) -> {
            return timerLastValue + tick;
        })
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
        // Subscribing here starts the cached interval at once; when it completes, the final value
        // (or the starting value if nothing was emitted) is saved, unless clearTimer ran first.
        ticks.lastOrDefault(timerLastValue).filter((lastValue)-> !timerCleared).subscribe((lastValue) -> {
            timerLastValue = lastValue;
            SharedPreferences.Editor timerSave = timerPrefs.edit();
            timerSave.putLong("timerValue", timerLastValue);
            timerSave.apply();
        });
        return ticks;
    }

    public void clearTimer(){
        SharedPreferences.Editor timerSave = Application.getInstance().getSharedPreferences("timer", Context.MODE_PRIVATE).edit();
        timerSave.remove("timerValue");
        timerSave.apply();
        // The flag stops a still-running timer from writing its final value back after the stored
        // entry was removed.
        timerCleared = true;
    }

    public void resetTimerClearedFlag(){
        timerCleared = false;
    }

    /**
     * Seeds the value that the next getTimer call will start counting from.
     */
    public static void setTimerInitValue(Context context,Long value){
        SharedPreferences timerPrefs = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
        SharedPreferences.Editor timerSave = timerPrefs.edit();
        timerSave.putLong("timerValue", value);
        timerSave.apply();
    }

    @Override
    public int getItemViewType(final int position) {
        return items.get(position).type.id;
    }

    @Override
    public TableCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is the CellType id returned by getItemViewType, so it maps back to the
        // cell's type; the holder also receives this adapter.
        CellType type = CellType.getById(i);
        View cell_view = type.viewCreator.call(context, viewGroup);
        return type.createViewHolder.call(cell_view, this);
    }

    @Override
    public void onBindViewHolder(TableCellViewHolder cellViewHolder, int i) {
        cellViewHolder.bind(items.get(i), i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
