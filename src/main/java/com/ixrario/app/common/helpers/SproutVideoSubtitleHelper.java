/*
 * Keeps a local cache of subtitles per SproutVideo. loadSproutVideoSubtitles checks the local
 * store for the video's subtitles. Only when none are stored does it send a network request, map
 * the response to entities, save them and refresh the video before emitting it. The Single
 * succeeds with the same video object it was given, either at once or after the save. onLogout
 * empties the store.
 */
package com.ixrario.app.common.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.SproutVideo;
import com.ixrario.app.common.daos.SproutVideoSubtitle;
import com.ixrario.app.common.daos.SproutVideoSubtitleDao;
import com.ixrario.app.common.dtos.SproutSubtitleDto;
import com.ixrario.app.common.dtos.SproutSubtitleListDto;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.video.requests.GetSproutSubtitlesRequest;

import java.util.LinkedList;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;

public class SproutVideoSubtitleHelper extends BaseDataHelper<SproutVideoSubtitle, String> {
    private static final String LOG_TAG = "SproutVideoSubtitleHelper";
    private static SproutVideoSubtitleHelper instance;
    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static SproutVideoSubtitleHelper getInstance() {
        if (instance == null) {
            instance = new SproutVideoSubtitleHelper();
        }
        return instance;
    }

    private SproutVideoSubtitleHelper() {
        super(DbHelper.getInstance(Application.getInstance()).sproutVideoSubtitleDao);
    }

    public Single<SproutVideo> loadSproutVideoSubtitles(SproutVideo sproutVideo) {
        // Single.create runs this body again for each subscriber, so the local check and any
        // request happen per subscription.
        return Single.create((SingleSubscriber<? super SproutVideo> singleSubscriber) -> {
            // A video with at least one stored subtitle is treated as complete, and no request is
            // made.
            if (((SproutVideoSubtitleDao) dao)._querySproutVideo_Subtitles(sproutVideo.getId()).isEmpty()) {
                GetSproutSubtitlesRequest getSproutSubtitlesRequest = new GetSproutSubtitlesRequest(sproutVideo.getId(),
                        (SproutSubtitleListDto videoListDto) -> {
                            // Saves the mapped subtitles in one transaction, replacing rows with
                            // matching keys. refresh then reloads the video entity from the
                            // database, so it reflects the stored rows before success is
                            // signalled.
                            dao.insertOrReplaceInTx(mapVideoListDto(sproutVideo.getId(), videoListDto));
                            sproutVideo.refresh();
                            singleSubscriber.onSuccess(sproutVideo);
                        },
                        error -> {
                            // The failure goes to the subscriber and is logged; nothing is saved,
                            // so a later call will request again.
                            singleSubscriber.onError(error);
                            FLog.e(LOG_TAG, "occurred error while getting sprout subtitles : " + error.getMessage());
                        }
                );
                Utils.addRequest(getSproutSubtitlesRequest);
            } else {
                singleSubscriber.onSuccess(sproutVideo);
            }
        });
    }

    /**
     * Builds one entity per subtitle and tags each with the given video id. A null subtitles list
     * yields an empty list, which inserts nothing.
     */
    private List<SproutVideoSubtitle> mapVideoListDto(String sproutVideoId, SproutSubtitleListDto sproutSubtitleListDto) {
        List<SproutVideoSubtitle> videoList = new LinkedList<>();
        List<SproutSubtitleDto> videoListDtoSubtitles = sproutSubtitleListDto.subtitles;
        if (videoListDtoSubtitles != null) {
            for (SproutSubtitleDto sproutSubtitleDto : videoListDtoSubtitles) {
                videoList.add(new SproutVideoSubtitle(sproutSubtitleDto.id,
                        sproutVideoId, sproutSubtitleDto.language, sproutSubtitleDto.languageDescription, sproutSubtitleDto.content));
            }
        }
        return videoList;
    }

    public void onLogout() {
        dao.deleteAll();
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }

    @Override
    public void getDataFromServer() {

    }
}
