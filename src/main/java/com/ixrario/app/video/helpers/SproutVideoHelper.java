/*
 * Downloads the full Sprout video listing, saves it through the inherited dao and publishes it on
 * loadingData. getDataFromServer runs on the dispatch queue, clears the shared list field and
 * starts apiCall. apiCall requests one page at a time and appends each page's DTOs to that list.
 * When the last page arrives, mapVideoListDto turns the DTOs into SproutVideo entities, which are
 * stored and emitted. A failure on any page emits an empty array instead, and isLoading is cleared
 * on both paths.
 */
package com.ixrario.app.video.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.SproutVideo;
import com.ixrario.app.common.dtos.SproutVideoDto;
import com.ixrario.app.common.dtos.SproutVideoListDto;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.network.SproutApi;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.video.requests.GetSproutVideosRequest;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SproutVideoHelper extends BaseDataHelper<SproutVideo, String> {

    private static SproutVideoHelper instance;
    /**
     * Shared by every recursive apiCall of one fetch, so it holds the DTOs of all pages read so
     * far.
     */
    private ArrayList<SproutVideoDto> list = new ArrayList<>();

    private SproutVideoHelper() {
        super(DbHelper.getInstance(Application.getInstance()).sproutVideoDao);
    }

    public static SproutVideoHelper getInstance() {
        if (instance == null)
            instance = new SproutVideoHelper();
        return instance;
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            // Starting a fresh list keeps videos from an earlier fetch out of this one; a second
            // fetch started before the first ends would replace the list both are writing to.
            list = new ArrayList<>();
            apiCall(SproutApi.Videos.URL, response -> {
                List<SproutVideo> videos = mapVideoListDto(response);
                FLog.d(getTag(), "response sprout videos success " + videos.size());
                dao.insertOrReplaceInTx(videos);
                isLoading = false;
                // Subscribers get the same entities that were just stored, as an array.
                loadingData.onNext(videos.toArray(new SproutVideo[videos.size()]));

            }, error -> {
                FLog.e(getTag(), "occurred error while getting sprout videos : " + error.getMessage());
                isLoading = false;
                // On error an empty array is still emitted, so subscribers get a value instead of
                // waiting.
                loadingData.onNext(new SproutVideo[0]);
            });

        });
    }

    // Follows nextPage links, collecting every page's videos into list before notifying the listener.
    private void apiCall(String url, Response.Listener<List<SproutVideoDto>> listener, Response.ErrorListener errorListener) {

        // Example: page one has a nextPage link, so its videos are appended and that link is
        // requested; page two has none, so its videos are appended and the whole list goes to the
        // listener once. Errors go straight to the error listener, and videos from earlier pages
        // are not delivered.
        volleyCall(url, response -> {
            if (response.nextPage == null) {
                if (response.videos != null)
                    list.addAll(response.videos);

                // The listener receives the shared field itself, not a copy.
                listener.onResponse(list);
            } else {
                if (response.videos != null) {
                    list.addAll(response.videos);
                }
                apiCall(response.nextPage, listener, errorListener);
            }
        }, errorListener);
    }

    private void volleyCall(String url, Response.Listener<SproutVideoListDto> listener, Response.ErrorListener errorListener) {
        GetSproutVideosRequest request = new GetSproutVideosRequest(url, listener, errorListener);
        Utils.addRequest(request);
    }

    /**
     * Each DTO becomes one SproutVideo with its id, security token and five resolution entries; a
     * null list gives an empty result, and a DTO whose assets or assets.videos is null throws a
     * NullPointerException.
     */
    private List<SproutVideo> mapVideoListDto(List<SproutVideoDto> list) {
        List<SproutVideo> videos = new LinkedList<>();
        if (list != null) {
            for (SproutVideoDto videoDto : list) {
                SproutVideo video = new SproutVideo(videoDto.id, videoDto.securityToken, videoDto.assets.videos.resolution240p, videoDto.assets.videos.resolution360p,
                        videoDto.assets.videos.resolution480p, videoDto.assets.videos.resolution720p, videoDto.assets.videos.resolution1080p);
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Removes every stored Sprout video.
     */
    public void onLogout() {
        this.dao.deleteAll();
    }

    @Override
    public String getTag() {
        return "SproutVideoHelper";
    }
}
