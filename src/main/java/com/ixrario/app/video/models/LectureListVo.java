/*
 * Holds the video subjects, Sprout videos and user info together as one value; the constructor
 * keeps the given references without copying them.
 */
package com.ixrario.app.video.models;

import com.ixrario.app.common.daos.SproutVideo;
import com.ixrario.app.common.daos.VideoSubject;
import com.ixrario.app.common.models.UserInfo;

import java.util.List;

public class LectureListVo {

    public List<VideoSubject> subjects;
    public List<SproutVideo> sproutVideos;
    public UserInfo userInfo;

    public LectureListVo(List<VideoSubject> subjectList, List<SproutVideo> sproutVideoList, UserInfo userInfo) {
        this.subjects = subjectList;
        this.sproutVideos = sproutVideoList;
        this.userInfo = userInfo;
    }

}
