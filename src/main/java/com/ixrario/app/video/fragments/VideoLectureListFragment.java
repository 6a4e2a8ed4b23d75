/*
 * Shows the user's video lectures as cards grouped by subject and reacts to download events from
 * the shared Fetch downloader. Loading zips four sources (subjects, lecture initialisation, video
 * records and the current user) and builds cells only once all four have emitted. An empty video
 * list shows the error view, and a load failure sends the user to the main menu. Only lectures
 * whose ids appear in the user's comma-separated id list are shown. Card taps and button presses
 * route to showVideo and refreshItem, which check connectivity before playing, downloading,
 * pausing, resuming or deleting. While attached, the fragment listens to Fetch and reposts each
 * state event on the EventBus.
 */
package com.ixrario.app.video.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.daos.VideoSubject;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.SproutVideoSubtitleHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.DownloadStatus;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.utils.NetworkUtil;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.MessageEvent;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.video.activities.VideoLecturesActivity;
import com.ixrario.app.video.helpers.SproutVideoHelper;
import com.ixrario.app.video.helpers.VideoLectureHelper;
import com.ixrario.app.video.helpers.VideoSubjectHelper;
import com.ixrario.app.video.models.LectureListVo;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class VideoLectureListFragment extends BaseFragment implements FetchListener {

    private RecyclerView videoListView;
    private TextView errorLabel;
    private SwipeRefreshLayout swipeRefreshLayout;

    UiStateController uiStateController;
    AdaptiBaseAdapter videoAdapter;

    /**
     * Passes the list layout in the arguments under the key layoutIdArg instead of inflating it
     * here.
     */
    public static Fragment getInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.video_f_list);
        Fragment fragment = new VideoLectureListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoListView = view.findViewById(R.id.videoList);
        errorLabel = view.findViewById(R.id.error_label);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        ((Button) view.findViewById(R.id.try_again_button)).setOnClickListener(v -> reloadData());
        // Switches between the loading, list and error panels with fade animations; reloadData and
        // its callbacks decide which panel is visible.
        this.uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(videoListView)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();
        videoListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);
        // The first load starts as soon as the view exists; swipe-to-refresh and the retry button
        // call the same method.
        reloadData();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        // Registered in onAttach and removed in onDetach, so downloader events reach this fragment
        // only while it is attached.
        var fetch = DownloadHelper.getInstance().getFetch();
        fetch.addListener(this);
        super.onAttach(context);
    }

    /**
     * Every download state event follows the same two steps: broadcast it on the EventBus under
     * its name, then redraw the video menu row if the download belongs to it.
     */
    @Override
    public void onQueued(@NonNull Download download, boolean b) {
        EventBus.getDefault().post(new MessageEvent("onQueued", download));
        triggerMBEMasterVideo("onQueued", download);
    }

    @Override
    public void onAdded(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onAdded", download));
        triggerMBEMasterVideo("onAdded", download);
    }

    @Override
    public void onCancelled(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onCancelled", download));
        triggerMBEMasterVideo("onCancelled", download);
    }

    @Override
    public void onCompleted(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onCompleted", download));
        triggerMBEMasterVideo("onCompleted", download);
    }

    @Override
    public void onDeleted(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onDeleted", download));
        triggerMBEMasterVideo("onDeleted", download);
    }

    /**
     * Block updates are ignored: nothing is posted and no row is refreshed.
     */
    @Override
    public void onDownloadBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int i) {
    }

    @Override
    public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new MessageEvent("onError", download));
        triggerMBEMasterVideo("onError", download);
    }

    @Override
    public void onPaused(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onPaused", download));
        triggerMBEMasterVideo("onPaused", download);
    }

    /**
     * Progress ticks are not forwarded either, so subscribers see only state changes.
     */
    @Override
    public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    @Override
    public void onRemoved(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onRemoved", download));
        triggerMBEMasterVideo("onRemoved", download);
    }

    @Override
    public void onResumed(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onResumed", download));
        triggerMBEMasterVideo("onResumed", download);
    }

    @Override
    public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> list, int i) {
        EventBus.getDefault().post(new MessageEvent("onStarted", download));
        triggerMBEMasterVideo("onStarted", download);
    }

    @Override
    public void onWaitingNetwork(@NonNull Download download) {
        EventBus.getDefault().post(new MessageEvent("onWaitingNetwork", download));
        triggerMBEMasterVideo("onWaitingNetwork", download);
    }

    @Override
    public void onDetach() {
        var fetch = DownloadHelper.getInstance().getFetch();
        fetch.removeListener(this);
        super.onDetach();
    }

    @Override
    protected String getLogTag() {
        return "VideoLectureListFragment";
    }

    /**
     * Shows the loading panel and spinner before subscribing. The success callback clears both; on
     * failure only the spinner is stopped before leaving the screen.
     */
    private void reloadData() {
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);
        var videoSubjectObservable = VideoSubjectHelper.getInstance().getDataSafeObservable();
        // Its value only signals completion and is ignored by the zip function. zip still waits
        // for it, so lectures are initialised before cells are built.
        var videoLectureObservable = VideoLectureHelper.getInstance().initIfEmptyObservable();
        var sproutVideoObservable = SproutVideoHelper.getInstance().getDataSafeObservable();
        var userObservable = UserHelper.getInstance().getCurrentUserRx(false).toObservable();

        // zip combines one item from each source, so the list is built only after all four have
        // produced a value. An error from any source goes to the error handler.
        Observable<LectureListVo> zip = Observable.zip(
                videoSubjectObservable,
                videoLectureObservable,
                sproutVideoObservable,
                userObservable,
                (videoSubjects, lecturesInitialized, sproutVideos, userInfo) -> new LectureListVo(videoSubjects, sproutVideos, userInfo)
        );
        // Adding the subscription to the fragment's composite lets it be cleared along with the
        // fragment's other subscriptions.
        compositeSubscriptionCreated.add(
                zip.subscribe(vo -> {
                    // Results can arrive after the view is destroyed; returning here avoids
                    // touching views that no longer exist.
                    if (getView() == null) return;
                    // Video records decide success: with none, the error panel is shown even if
                    // subjects loaded.
                    if (!vo.sproutVideos.isEmpty()) {
                        // A fresh adapter is built on every reload, replacing the one that
                        // download events redraw.
                        videoAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
                        videoAdapter.setItems(getVideoCells(vo.subjects, vo.userInfo));
                        videoListView.setAdapter(videoAdapter);
                        uiStateController.setUiStateContent();
                    } else {
                        errorLabel.setText(R.string.no_data_no_internet_message);
                        uiStateController.setUiStateError();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }, e -> {
                    if (getView() == null) return;
                    swipeRefreshLayout.setRefreshing(false);
                    FLog.logException(e);
                    // Any load error leaves this screen for the main menu.
                    IntentHelper.showMainMenu(getActivity());
                })
        );
    }

    /**
     * Adds one card per subject that has at least one of the user's lectures, in subject order. A
     * video menu cell is appended last when the user has the MBE video.
     */
    private List<TableCell> getVideoCells(List<VideoSubject> subjects, UserInfo info) {
        List<TableCell> cells = new ArrayList<>();
        for (VideoSubject subject : subjects) {
            TableCell tableCell = getVideosCard(subject, info);
            if (tableCell != null) cells.add(tableCell);
        }
        if (info.hasMBEVideo())
            cells.add(new TableCell(CellType.VIDEO_MENU, this::showVideo, this::refreshItem));

        return cells;
    }

    /**
     * A download tagged -1 belongs to the video menu row, so that row is located in the current
     * adapter and redrawn to reflect the event. Other tags are lecture ids and are ignored here.
     * Before the first successful load there is no adapter, so nothing is redrawn.
     */
    public void triggerMBEMasterVideo(String event, Download download) {
        if (download.getTag() != null) {
            long videoId = Long.parseLong(download.getTag());
            if (videoId == -1 && videoAdapter != null) {
                Integer videoMenuIndex = videoAdapter.findPositionVideoMenu();
                if (videoMenuIndex != null) {
                    FLog.d(getLogTag(), event + ": " + download.getId());
                    FLog.d(getLogTag(), "videoId: " + videoId);
                    videoAdapter.notifyItemChanged(videoMenuIndex);
                }

            }
        }
    }

    /**
     * Keeps lectures whose id is in the user's comma-separated id list. For example, "2,21" with
     * lectures 2, 12 and 21 keeps 2 and 21. With no list or no match, null is returned and the
     * subject gets no card.
     */
    private TableCell getVideosCard(VideoSubject subject, UserInfo info) {
        String[] videoIds = null;
        if (info.getVideoIds() != null)
            videoIds = info.getVideoIds().split(",");
        List<VideoLecture> userLectureIds = new ArrayList<>();
        if (videoIds != null) {
            for (var lecture : subject.getVideoLectures()) {
                //hack: because String.contains("2") true for "2", "21", "22"...
                if (arrayContains(videoIds, lecture.getId())) {
                    userLectureIds.add(lecture);
                }
            }
        }
        return !userLectureIds.isEmpty() ? new TableCell(CellType.FLOATING_VIDEO_MENU,
                subject,
                userLectureIds,
                this::showVideo,
                this::refreshItem) : null;
    }

    /**
     * Compares decimal text, so 21 matches only an element equal to "21", not "2" or "210".
     */
    public boolean arrayContains(String[] array, Long value) {
        String strValue = String.valueOf(value);
        for (String element : array) {
            if (element.equals(strValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Online, the lecture opens right away. Offline, it opens only if it is marked completed and
     * the downloader still has a record for its task id; otherwise the offline dialog is shown.
     */
    private void showVideo(VideoLecture lecture) {
        if(NetworkUtil.getConnectivityStatus(requireContext()) == NetworkUtil.TYPE_NOT_CONNECTED)
        {
            if ( lecture.getDownloadTaskId()!= null && lecture.getDownloadStatus().equals(DownloadStatus.COMPLETED.name()))
            {
                Fetch fetch = DownloadHelper.getInstance().getFetch();
                // The stored long task id is narrowed to int for Fetch. The lookup is
                // asynchronous, and a null result means the downloader has no record for that id
                // even though the lecture is marked completed.
                fetch.getDownload((int)lecture.getDownloadTaskId().longValue(),download -> {
                    if(download != null){
                        FLog.d(getLogTag(), "show video Id: " + lecture.getId());
                        ((VideoLecturesActivity) getActivity()).showVideoLecture(lecture.getId());
                    }
                    else {
                        DialogHelper.showDialog(requireContext(), "Only Downloaded content is available when offline. Please check connection",()->{});
                    }
                });
            }
            else {
                DialogHelper.showDialog(requireContext(), "Only Downloaded content is available when offline. Please check connection",()->{});
            }
        }
        else
        {
            FLog.d(getLogTag(), "show video Id: " + lecture.getId());
            ((VideoLecturesActivity) getActivity()).showVideoLecture(lecture.getId());
        }
    }

    /**
     * Handles a lecture's download button; the action depends on connectivity and stored status.
     * Offline, anything not completed shows the offline dialog, and a completed download with a
     * task id is deleted. Online, NOT_STARTED asks for a quality and enqueues a download,
     * IN_PROGRESS pauses it, PAUSE resumes it, and any other status with a task id deletes it.
     */
    private void refreshItem(VideoLecture lecture) {
        if(NetworkUtil.getConnectivityStatus(requireContext()) == NetworkUtil.TYPE_NOT_CONNECTED)
        {
            if (!lecture.getDownloadStatus().equals(DownloadStatus.COMPLETED.name()))
            {
                DialogHelper.showDialog(requireContext(), "Only Downloaded content is available when offline. Please check connection",()->{});
                return;
            }
            else if ( lecture.getDownloadStatus().equals(DownloadStatus.COMPLETED.name()) && lecture.getDownloadTaskId()!= null)
            {
                Fetch fetch = DownloadHelper.getInstance().getFetch();
                fetch.delete((int)lecture.getDownloadTaskId().longValue());
                return;
            }
        }
        else {
            if (lecture.getDownloadStatus().equals(DownloadStatus.NOT_STARTED.name()))
            {
                DialogHelper.showDownloadVideoDialog(requireContext(), lecture.getSproutVideo(), quality ->
                {
                    // Subtitles are fetched at the same time as the video download starts; the
                    // result is not used here.
                    SproutVideoSubtitleHelper.getInstance().loadSproutVideoSubtitles(lecture.getSproutVideo())
                            .subscribe();

                    DownloadHelper downloadHelper = DownloadHelper.getInstance();
                    final String filePath = downloadHelper.basePath;
                    // The destination is the helper's base folder joined with a file name the
                    // helper derives from the lecture.
                    final String fileName = downloadHelper.prepareVideoDestination(lecture);
                    File destinationFile = new File(filePath + "/" + fileName);

                    Request request = new Request(lecture.getSproutVideo().getVideoUrlForVideo(quality), Uri.fromFile(destinationFile));
                    // The tag is how download events are tied back to a lecture;
                    // triggerMBEMasterVideo treats the tag -1 as the menu row.
                    request.setTag(lecture.getId().toString());

                    Fetch fetch = downloadHelper.getFetch();

                    // Once Fetch accepts the request, the lecture is saved as in progress with the
                    // task id that later pause, resume and delete calls use.
                    fetch.enqueue(request, downloading -> {
                        lecture.setDownloadStatus(DownloadStatus.IN_PROGRESS.name());
                        lecture.setDownloadTaskId((long) downloading.getId());
                        lecture.update();
                    }, error -> FLog.e(getLogTag() , "refreshItem: " + error));
                });
                return;
            }
            else if (lecture.getDownloadStatus().equals(DownloadStatus.IN_PROGRESS.name()))
            {
                if (lecture.getDownloadTaskId()!= null)
                {
                    DownloadHelper.getInstance().getFetch().pause((int)lecture.getDownloadTaskId().longValue());
                    return;
                }
            }
            else if (lecture.getDownloadStatus().equals(DownloadStatus.PAUSE.name()))
            {
                if ( lecture.getDownloadTaskId()!= null)
                {
                    DownloadHelper.getInstance().getFetch().resume((int)lecture.getDownloadTaskId().longValue());
                    return;
                }
            }
            else if ( lecture.getDownloadTaskId()!= null)
            {
                DownloadHelper.getInstance().getFetch().delete((int)lecture.getDownloadTaskId().longValue());
                return;
            }
        }
    }
}
