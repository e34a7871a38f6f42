/*
 * Describes one catalog entry of a course, carrying its video, live-room and playback-progress
 * fields.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * Unlike Course, it is not Serializable; no field is nullable, and only type, ccLiveUserId,
 * recordid, record_live_id, liveStatus, play_time and is_play_all can be reassigned.
 */
data class CourseCatalog(
        val cid: String,
        val duration: String,
        val eid: String,
        val id: String,
        val is_activity: Int,
        val is_free: Int,
        val is_shiting: Int,
        val level: Int,
        val pid: String,
        val title: String,
        var type: Int,
        val v_title: String,
        val video_address: String,
        val vid: String,
        val video_type: String,
        val wid: String,
        val zy_video_section_id: String,
        val number: String,
        val roomid: String,
        val startDate: Long,
        val subject: String,
        val studentClientToken: String,
        var ccLiveUserId: String,
        var recordid: String,
        var record_live_id: String,
        var liveStatus: Int,
        var play_time:Int,//播放时间
        var is_play_all: Int
)
