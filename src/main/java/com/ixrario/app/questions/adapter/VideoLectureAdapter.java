/*
 * Lists video lectures in a RecyclerView, one row per lecture, and keeps each row's download
 * button in step with the lecture's stored download state. The adapter edits the list it was given
 * in place. While attached to a RecyclerView it is registered on the default EventBus, and each
 * download event whose tag matches a listed lecture id reloads that lecture through
 * VideoLectureHelper and redraws its row. VideoViewHolder.bind uses the lecture's status string to
 * set the title, button icon and label, the progress visibility and a long-press Cancel menu, and
 * it installs a progress callback on the lecture itself. Each holder remembers the lecture it last
 * showed, so late callbacks for a recycled row are ignored.
 */
package com.ixrario.app.questions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.DownloadStatus;
import com.ixrario.app.video.helpers.VideoLectureHelper;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class VideoLectureAdapter extends RecyclerView.Adapter<VideoLectureAdapter.VideoViewHolder> {

    private final static String LOG_TAG = "VideoLectureAdapter";
    /**
     * Kept as the caller's own list rather than a copy, so the entries that onMessageEvent
     * replaces by index are visible to the caller too.
     */
    private final ArrayList<VideoLecture> list;
    /**
     * Passed to bind, which runs it when the whole row is tapped.
     */
    private final Action1<VideoLecture> longAction;
    /**
     * Passed to bind, which runs it when the row's download button is tapped.
     */
    private final Action1<VideoLecture> videoLectureAction;


    public VideoLectureAdapter(@NonNull final ArrayList<VideoLecture>  list,
                               final Action1<VideoLecture> longAction,
                               final Action1<VideoLecture> videoLectureAction ) {
        this.list = list;
        this.longAction = longAction;
        this.videoLectureAction = videoLectureAction;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent only supplies layout params and RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_li_lecture,
                parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoLecture videoLecture = list.get(position);
        holder.bind(videoLecture, videoLectureAction, longAction);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Delivered on the main thread, so the list edit and notifyItemChanged below run on the thread
     * that owns the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        final Download download = event.getDownload();
        // The tag must hold a lecture id as a decimal number, or parseLong throws; downloads
        // without a tag, and an empty list, are ignored.
        if (download.getTag() != null && list != null && !list.isEmpty()) {
            final long videoId = Long.parseLong(download.getTag());
            // An event for a lecture that is not in this list gives null here and changes nothing.
            final Integer index = compareVideoId(list, videoId);
            if (index != null) {
                FLog.d(LOG_TAG, event.getEventName() + ": " + download.getId());
                FLog.d(LOG_TAG, "videoId: " + videoId);
                // The lecture is reloaded by id so the row shows the stored download status, then
                // only that row is redrawn. A lecture no longer stored (logout) leaves the row.
                VideoLecture videoLecture = VideoLectureHelper.getInstance().getDataById(videoId);
                if (videoLecture == null) {
                    return;
                }
                list.set(index, videoLecture);
                // Redraws only the matching row; for example, index 3 rebinds just the fourth row
                // with the reloaded lecture.
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Events are delivered only while the adapter is attached, because registering here is
        // paired with unregistering on detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Linear search that returns the index of the first lecture whose id equals videoId, or null
     * when none matches, so callers check for null rather than for -1.
     */
    private Integer compareVideoId(ArrayList<VideoLecture> list, Long videoId) {
        for (int i = 0; i < list.size(); i++) {
            VideoLecture videoLecture = list.get(i);
            if (videoLecture.getId().equals(videoId)) {
                return i;
            }
        }
        return null;
    }


    /**
     * Looks up the row's child views once per inflation, so bind only has to update them.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        private final TextView topicLabel;
        private final ProgressBar downloadProgress;
        private final TextView downloadProgressLabel;
        private final ImageView downloadDrawable;
        private final ViewGroup downloadButton;
        private final TextView downloadLabel;
        /**
         * The lecture this holder last showed; async callbacks compare against it because holders
         * are reused for other positions.
         */
        private VideoLecture boundLecture;

        public VideoViewHolder(@NonNull View videoLiQuestion) {
            super(videoLiQuestion);
            this.downloadProgress = videoLiQuestion.findViewById(R.id.download_progress);
            this.downloadProgressLabel = videoLiQuestion.findViewById(R.id.download_progress_label);
            this.downloadDrawable = videoLiQuestion.findViewById(R.id.statusButtonDrawable);
            this.downloadLabel = videoLiQuestion.findViewById(R.id.statusButtonLabel);
            this.downloadButton = videoLiQuestion.findViewById(R.id.statusButton);
            this.topicLabel =  videoLiQuestion.findViewById(R.id.common_li_label);

        }

        public void bind(final VideoLecture videoLecture,
                         final Action1<VideoLecture> videoLectureAction,
                         final Action1<VideoLecture> longAction
                         ) {
            FLog.i(LOG_TAG,"video :" + videoLecture.getTitle() + ", " + videoLecture.getDownloadStatus() + ", " + videoLecture.getDownloadTaskId());
            boundLecture = videoLecture;
            // Both click listeners are replaced on every bind, so a recycled row never acts on a
            // previous lecture.
            itemView.setOnClickListener(view -> longAction.call(videoLecture));
            downloadButton.setOnClickListener(view -> videoLectureAction.call(videoLecture));
            //Context menu on long press
            if (videoLecture.getDownloadStatus().equals(DownloadStatus.IN_PROGRESS.name())
                    || videoLecture.getDownloadStatus().equals(DownloadStatus.PAUSE.name())
                    || videoLecture.getDownloadStatus().equals(DownloadStatus.WAITING.name())) {
                downloadButton.setOnCreateContextMenuListener((menu, v, menuInfo) ->
                        menu.add(0, v.getId(), 0, "Cancel")
                                .setOnMenuItemClickListener(item -> {
                                    // Deletes the Fetch download by its task id, which is narrowed
                                    // from Long to int for the Fetch call.
                                    DownloadHelper.getInstance().getFetch().delete(videoLecture.getDownloadTaskId().intValue());
                                    return true;
                                })
                );
            } else {
                // Clears any Cancel menu left by an earlier lecture bound to this recycled holder.
                downloadButton.setOnCreateContextMenuListener(null);
            }

            topicLabel.setText(videoLecture.getTitle());
            // The screen reader hears the title, then a newline, then the accessibility_button
            // string.
            topicLabel.setContentDescription(videoLecture.getTitle() + "\n" +
                    topicLabel.getContext().getString(R.string.accessibility_button));

            // Reset before the status branches so that a reused row does not show an old lecture's
            // percentage before the progress callback fires.
            downloadProgress.setProgress(0);
            downloadProgressLabel.setText("0%");

            // Each known status string picks an icon and a label; the bar and its percent label
            // are visible only while IN_PROGRESS.
            if (videoLecture.getDownloadStatus().equals(DownloadStatus.NOT_STARTED.name())
            ) {
                downloadDrawable.setImageResource(R.drawable.ic_download);
                downloadLabel.setText(R.string.txt_download);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            } else if(videoLecture.getDownloadStatus().equals(DownloadStatus.WAITING.name())) {
                downloadDrawable.setImageResource(R.drawable.ic_download_pause);
                downloadLabel.setText(R.string.txt_waiting);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            } else if(videoLecture.getDownloadStatus().equals(DownloadStatus.IN_PROGRESS.name())) {
                downloadDrawable.setImageResource(R.drawable.ic_download_pause);
                downloadLabel.setText(R.string.txt_pause);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressLabel.setVisibility(View.VISIBLE);
            } else if(videoLecture.getDownloadStatus().equals(DownloadStatus.PAUSE.name())) {
                downloadDrawable.setImageResource(R.drawable.ic_download_resume);
                downloadLabel.setText(R.string.txt_resume);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            }  else {
                // Any other status asks Fetch for the stored download; the answer arrives in a
                // callback, so the icon and label are set later.
                if(videoLecture.getDownloadTaskId() != null) {
                    DownloadHelper.getInstance().getFetch().getDownload(videoLecture.getDownloadTaskId().intValue(), download -> {
                        // By the time the answer arrives this holder may show another lecture, and
                        // in that case the answer is dropped.
                        if (boundLecture != videoLecture) {
                            return;
                        }
                        if (download != null) {
                            // getFile() must return a URI string, because URI.create parses it and
                            // File(URI) needs a file URI.
                            File file = new File(URI.create(download.getFile()));
                            // Remove is offered only when Fetch reports COMPLETED and the file
                            // still exists on disk; every other case offers Download again.
                            if (download.getStatus() != Status.COMPLETED
                                    || !file.exists()) {
                                downloadDrawable.setImageResource(R.drawable.ic_download);
                                downloadLabel.setText(R.string.txt_download);
                            } else {
                                downloadDrawable.setImageResource(R.drawable.ic_download_remove);
                                downloadLabel.setText(R.string.txt_remove);
                            }
                        } else {
                            downloadDrawable.setImageResource(R.drawable.ic_download);
                            downloadLabel.setText(R.string.txt_download);
                        }
                    });
                } else {
                    downloadDrawable.setImageResource(R.drawable.ic_download);
                    downloadLabel.setText(R.string.txt_download);
                }
                // Hidden straight away, whenever the Fetch callback arrives.
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            }

            // Replaces the lecture's progress callback on every bind. A value such as 42 sets the
            // bar to 42 and the label to 42%, but only while this holder still shows the lecture.
            videoLecture.progress = (Action1<Integer>) progress -> {
                if (boundLecture != videoLecture) {
                    return;
                }
                downloadProgress.setProgress(progress);
                downloadProgressLabel.setText(progress +"%");
            };
        }
    }

}
