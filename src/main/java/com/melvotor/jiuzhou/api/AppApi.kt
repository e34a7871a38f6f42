/*
 * Declares the app's HTTP calls for Retrofit, which builds the implementation: every method
 * targets index.php with fixed app, mod and act query parameters, and its other arguments become
 * extra query parameters, a request body, form fields or a multipart part. Each call returns an
 * RxJava 1 Observable that sends the request when subscribed and emits the server's BaseResp
 * envelope holding the typed payload. Most writes take a ready-made RequestBody, so the caller
 * decides its encoding and content type. List endpoints page with page or nowPage and take a limit
 * that defaults to AppConstants.PAGE_LIMIT.
 */
package com.melvotor.jiuzhou.api

import com.melvotor.baselib.model.BaseResp
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.AboutUsEntity
import com.melvotor.jiuzhou.model.entity.AcceditStatus
import com.melvotor.jiuzhou.model.entity.AccreditInfo
import com.melvotor.jiuzhou.model.entity.AliyunOssConfig
import com.melvotor.jiuzhou.model.entity.Certificate
import com.melvotor.jiuzhou.model.entity.CertificateDetail
import com.melvotor.jiuzhou.model.entity.Comment
import com.melvotor.jiuzhou.model.entity.CommentMessageEntity
import com.melvotor.jiuzhou.model.entity.CommitExamResult
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.entity.CourseCatalog
import com.melvotor.jiuzhou.model.entity.CourseDetail
import com.melvotor.jiuzhou.model.entity.CourseListEntity
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.model.entity.ExamMoudle
import com.melvotor.jiuzhou.model.entity.ExamPagerEntity
import com.melvotor.jiuzhou.model.entity.FeedbackEntity
import com.melvotor.jiuzhou.model.entity.HelpCenterQuestion
import com.melvotor.jiuzhou.model.entity.HotSearch
import com.melvotor.jiuzhou.model.entity.IDCard
import com.melvotor.jiuzhou.model.entity.InformationFile
import com.melvotor.jiuzhou.model.entity.LiveCourseCatalogEntity
import com.melvotor.jiuzhou.model.entity.MyExamEntity
import com.melvotor.jiuzhou.model.entity.PersonalInfo
import com.melvotor.jiuzhou.model.entity.PrivateMessageEntity
import com.melvotor.jiuzhou.model.entity.RemindMessageEntity
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.entity.StudyTime
import com.melvotor.jiuzhou.model.entity.SystemMessageEntity
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.model.entity.WechatPreOrder
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import rx.Observable

/**
 * Kotlin default arguments are filled in at the call site before Retrofit sees the call, so
 * omitted values are still sent: getFeedbackList(2) requests act=getFeedback&page=2&limit=10, and
 * getCommentList(id) sends parent_id=0, limit=10, kztype=1 and type=2 along with kzid.
 * getWechatPreOrder and getAlipayPayString post to the same orderPay action and differ only in how
 * the reply is parsed, as WechatPreOrder or as a String, so the method chosen must match the kind
 * of payment the body asks for. addClass alone is form-encoded, sending its map as fields and
 * apiType=api as a query parameter.
 */
interface AppApi {
    /**
     * 登录
     */
    @POST("index.php?app=mobileapi&mod=Login&act=login")
    fun login(@Body body: RequestBody): Observable<BaseResp<User>>


    /**
     * 微信登录
     */
    @POST("index.php?app=mobileapi&mod=Login&act=login_wechat")
    fun wechatLogin(@Body body: RequestBody): Observable<BaseResp<User>>

    /**
     * 手机获取验证码
     */
    @GET("index.php?app=mobileapi&mod=Login&act=getRegphoneCode")
    fun getVerificationCode(@Query("phone") phone: String): Observable<BaseResp<List<String>>>

    /**
     * 认证手机验证码
     */
    @POST("index.php?app=mobileapi&mod=Login&act=clickPhoneCode")
    fun verifyVerificationCode(@Body body: RequestBody): Observable<BaseResp<List<String>>>

    /**
     * 用户注册
     */
    @POST("index.php?app=mobileapi&mod=Login&act=app_regist")
    fun register(@Body body: RequestBody): Observable<BaseResp<List<String>>>


    /**
     * 验证身份证
     */
    @POST("index.php?app=mobileapi&mod=Home&act=addUserVerified")
    fun verifyIDCardPhoto(@Body body: RequestBody): Observable<BaseResp<List<String>>>

    /**
     * 人脸验证
     */
    @POST("index.php?app=mobileapi&mod=Home&act=veriFiedface")
    fun verifyFace(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 上传人脸照片
     */
    @POST("index.php?app=mobileapi&mod=User&act=savaFace")
    fun uploadPortraitPhoto(@Body body: RequestBody): Observable<BaseResp<List<String>>>


    /**
     * 获取个人信息
     */
    @GET("index.php?app=mobileapi&mod=User&act=getMyInfo")
    fun getPersonalInfo(): Observable<BaseResp<PersonalInfo>>

    /**
     * 保存个人信息
     */
    @POST("index.php?app=mobileapi&mod=User&act=savaMyInfo")
    fun savePersonalInfo(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 获取需要提交的信息
     */
    @GET("index.php?app=mobileapi&mod=User&act=getVerify")
    fun getAccreditInfo(@Query("user_group_id") userGroupId: Int): Observable<BaseResp<AccreditInfo>>

    /**
     * 获取用户证书列表
     */
    @GET("index.php?app=mobileapi&mod=Album&act=getCert")
    fun getCertificateList(): Observable<BaseResp<List<Certificate>>>

    /**
     * 获取证书详情
     */
    @GET("index.php?app=mobileapi&mod=Album&act=certDetails")
    fun getCertificateDetail(@Query("album_id") albumId: Int): Observable<BaseResp<CertificateDetail>>

    /**
     * 获取用户考试记录
     */
    @GET("index.php?app=mobileapi&mod=Exams&act=examsLog")
    fun getMyExamPagerList(@Query("page") page: Int,
                           @Query("limit") limit: Int = AppConstants.PAGE_LIMIT)
            : Observable<BaseResp<MyExamEntity>>

    /**
     * 获取考试
     */
    @GET("index.php?app=mobileapi&mod=Exams&act=examsroom")
    fun getExam(@Query("paper_id") paperId: String)
            : Observable<BaseResp<Exam>>

    /**
     * 提交考试
     */
    @POST("index.php?app=mobileapi&mod=Exams&act=doHaddleExams")
    fun commitExam(@Body body: RequestBody)
            : Observable<BaseResp<CommitExamResult>>

    /**
     * 获取考试详情
     */
    @GET("index.php?app=mobileapi&mod=Exams&act=examsresult")
    fun getExamDetail(@Query("exams_users_id") examsUsersId: String)
            : Observable<BaseResp<Exam>>


    /**
     * 请求颁发证书
     */
    @GET("index.php?app=mobileapi&mod=Album&act=addCert")
    fun requestCertificate(@Query("album_id") albumId: Int): Observable<BaseResp<Any>>


    /**
     * 修改学校信息
     */
    @POST("index.php?app=mobileapi&mod=User&act=saveVerified")
    fun modifySchool(@Body body: RequestBody): Observable<BaseResp<Any>>


    /**
     * 获取用户课程学习记录
     */
    @POST("index.php?app=mobileapi&mod=Video&act=getRecord")
    fun getStudyRecord(@Body body: RequestBody): Observable<BaseResp<List<Course>>>

    /**
     * 获取用户认证状态
     */
    @GET("index.php?app=mobileapi&mod=User&act=getUserMsg")
    fun getAccreditStatus(@Query("group_id") groupId: Int): Observable<BaseResp<AcceditStatus>>

    /**
     * 重新提交认证信息
     */
    @POST("index.php?app=mobileapi&mod=School&act=updateApply")
    fun recommitSchoolAccredit(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 重新提交认证信息
     */
    @POST("index.php?app=mobileapi&mod=User&act=updateTeacher")
    fun recommitTeacherAccedit(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 获取身份信息
     */
    @POST("index.php?app=mobileapi&mod=User&act=getUserVerified")
    fun getIDCardInfo(): Observable<BaseResp<IDCard>>

    /**
     * 获取学习时长统计
     */
    @GET("index.php?app=mobileapi&mod=User&act=learnStatistics")
    fun getStudyTime(): Observable<BaseResp<StudyTime>>

    /**
     * 获取问题反馈列表
     */
    @GET("index.php?app=mobileapi&mod=Home&act=getFeedback")
    fun getFeedbackList(@Query("page") page: Int,
                        @Query("limit") limit: Int = AppConstants.PAGE_LIMIT): Observable<BaseResp<FeedbackEntity>>

    /**
     * 获取私信信息
     */
    @GET("index.php?app=mobileapi&mod=Message&act=getPrivateMsg")
    fun getPrivateMessage(@Query("nowPage") nowPage: Int,
                          @Query("limit") limit: Int = AppConstants.PAGE_LIMIT): Observable<BaseResp<PrivateMessageEntity>>

    /**
     * 删除消息
     */
    @POST("index.php?app=mobileapi&mod=Message&act=delMessage")
    fun deleteMessage(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 关于我们
     */
    @GET("index.php?app=mobileapi&mod=Home&act=about")
    fun aboutUs(): Observable<BaseResp<AboutUsEntity>>

    /**
     * 获取帮助中心问题列表
     */
    @GET("index.php?app=mobileapi&mod=Home&act=getHelp")
    fun getHelpCenterQuestionList(): Observable<BaseResp<List<HelpCenterQuestion>>>

    /**
     * 修改密码-获取短信验证码
     */
    @GET("index.php?app=mobileapi&mod=Login&act=phoneGetPwd")
    fun getResetPasswordVerificationCode(@Query("phone") phone: String): Observable<BaseResp<Any>>

    /**
     * 修改密码
     */
    @POST("index.php?app=mobileapi&mod=Login&act=savePwd")
    fun resetPassword(
            @Body body: RequestBody
    ): Observable<BaseResp<Any>>

    /**
     * 获取系统消息
     */
    @GET("index.php?app=mobileapi&mod=Message&act=getNotifyMsg")
    fun getSystemMessage(@Query("nowPage") nowPage: Int,
                         @Query("limit") limit: Int = AppConstants.PAGE_LIMIT): Observable<BaseResp<SystemMessageEntity>>

    /**
     * 获取评论消息
     */
    @GET("index.php?app=mobileapi&mod=Message&act=getComment")
    fun getCommentMessage(@Query("nowPage") nowPage: Int,
                          @Query("limit") limit: Int = AppConstants.PAGE_LIMIT): Observable<BaseResp<CommentMessageEntity>>

    /**
     * 获取直播提醒消息
     */
    @GET("index.php?app=mobileapi&mod=Message&act=liveNotify")
    fun getRemindMessage(@Query("nowPage") nowPage: Int,
                         @Query("limit") limit: Int = AppConstants.PAGE_LIMIT): Observable<BaseResp<RemindMessageEntity>>

    /**
     * 提交问题反馈
     */
    @POST("index.php?app=mobileapi&mod=Home&act=feedback")
    fun commitFeedback(@Body body: RequestBody)
            : Observable<BaseResp<Any>>


    /**
     * 获取阿里云OSS信息
     */
    @GET("index.php?app=mobileapi&mod=Home&act=aliOss")
    fun getAliyunOSSConfig(@Query("fileExt") fileExt: String): Observable<BaseResp<AliyunOssConfig>>

    @Multipart
    @POST("index.php?app=widget&mod=Upload&act=saveFile")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<BaseResp<UploadFileResult>>


    /**
     * 获取热门搜索
     */
    @GET("index.php?app=mobileapi&mod=Video&act=getHotSearch")
    fun getHotSearchList(): Observable<BaseResp<List<HotSearch>>>

    /**
     * 获取学校列表
     */
    @GET("index.php?app=mobileapi&mod=School&act=schoolSelect")
    fun getSchoolList(): Observable<BaseResp<List<School>>>

    /**
     * 获取班级列表
     */
    @GET("index.php?app=mobileapi&mod=Album&act=getAlbumList")
    fun getClassList(@Query("mhm_id") mhmId: Int = 0): Observable<BaseResp<List<SchoolClass>>>

    /**
     * 获取课程列表
     */
    @GET("index.php?app=mobileapi&mod=Video&act=search")
    fun getCourseList(@Query("page") page: Int,
                      @Query("video_category") videoCategory: Int,
                      @Query("type") type: Int,
                      @Query("live_status") liveStatus: Int,
                      @Query("search") search: String = "",
                      @Query("limit") limit: Int = AppConstants.PAGE_LIMIT): Observable<BaseResp<CourseListEntity>>

    /**
     * 老师注册
     */
    @POST("index.php?app=mobileapi&mod=Teacher&act=verified")
    fun teacherRegister(@Body body: RequestBody): Observable<BaseResp<List<String>>>

    /**
     * 获取直播课程目录
     */
    @GET("index.php?app=mobileapi&mod=Video&act=getLiveCata")
    fun getLiveCatalogList(@Query("id") id: String): Observable<BaseResp<LiveCourseCatalogEntity>>


    /**
     * 获取点播课程目录
     */
    @GET("index.php?app=mobileapi&mod=Video&act=getCatalog")
    fun getDemandCatalogList(@Query("id") id: String): Observable<BaseResp<List<CourseCatalog>>>

    /**
     * 课程评价
     */
    @POST("index.php?app=mobileapi&mod=Video&act=addReview")
    fun commentCourse(@Body body: RequestBody): Observable<BaseResp<Comment>>


    /**
     * 获取课程评价列表
     */
    @GET("index.php?app=mobileapi&mod=Video&act=render")
    fun getCommentList(@Query("kzid") kzid: String,
                       @Query("parent_id") parentId: Int = 0,
                       @Query("limit") limit: Int = AppConstants.PAGE_LIMIT,
                       @Query("kztype") kztype: Int = 1,
                       @Query("type") type: Int = 2
    ): Observable<BaseResp<List<Comment>>>

    /**
     * 课程下单
     */
    @FormUrlEncoded
    @POST("index.php?app=classroom&mod=PayVideo&act=add_order")
    fun addClass(@FieldMap fields: Map<String, String>,
                 @Query("apiType") apiType: String = "api"): Observable<BaseResp<Any>>

    /**
     * 课程报名
     */
    @POST("index.php?app=mobileapi&mod=PayVideo&act=sign_up")
    fun signUpCourse(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 获取课程资料
     */
    @GET("index.php?app=mobileapi&mod=Video&act=getvideoFiles")
    fun getCourseInformation(@Query("id") id: String): Observable<BaseResp<List<InformationFile>>>

    /**
     * 获取课程详情
     */
    @GET("index.php?app=mobileapi&mod=Video&act=videoInfo")
    fun getCourseDetail(@Query("id") id: String): Observable<BaseResp<CourseDetail>>

    /**
     * 上传学习时长
     */
    @POST("index.php?app=mobileapi&mod=Video&act=learningStatistics")
    fun uploadStudyRecord(@Body body: RequestBody): Observable<BaseResp<Any>>


    /**
     * 老师获取点播课程
     */
    @GET("index.php?app=mobileapi&mod=TeacherVideo&act=getVideo")
    fun getDemandCourseList(): Observable<BaseResp<List<Course>>>


    /**
     * 创建直播课程
     */
    @POST("index.php?app=mobileapi&mod=TeacherVideo&act=addLive")
    fun createLiveCourse(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 获取直播课程
     */
    @GET("index.php?app=mobileapi&mod=TeacherVideo&act=getLive")
    fun getLiveCourseList(): Observable<BaseResp<List<Course>>>

    /**
     * 点赞/取消点赞
     */
    @POST("index.php?app=mobileapi&mod=Video&act=doreviewvote")
    fun giveOrCancelLike(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 回复评论
     */
    @POST("index.php?app=mobileapi&mod=Video&act=dowrite")
    fun replyComment(@Body body: RequestBody): Observable<BaseResp<Comment>>

    /**
     * 创建直播间章节
     */
    @POST("index.php?app=mobileapi&mod=TeacherVideo&act=addCcLiveRoom")
    fun addLiveChapter(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 创建点播视频课程
     */
    @POST("index.php?app=mobileapi&mod=TeacherVideo&act=doAddVideo")
    fun createDemandCourse(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 添加章节
     */
    @POST("index.php?app=mobileapi&mod=TeacherVideo&act=addSection")
    fun addDemandChapter(@Body body: RequestBody): Observable<BaseResp<Any>>

    /**
     * 获取老师认证信息
     */
    @GET("index.php?app=mobileapi&mod=Home&act=teacherVerifiedPage")
    fun getTeacherAccredit(): Observable<BaseResp<TeacherAccredit>>

    /**
     * 学校注册
     */
    @POST("index.php?app=mobileapi&mod=School&act=apply")
    fun schoolRegister(@Body body: RequestBody): Observable<BaseResp<List<String>>>

    /**
     * 考试模块
     */
    @GET("index.php?app=mobileapi&mod=Exams&act=getExamsModule")
    fun getExamMouleList(): Observable<BaseResp<List<ExamMoudle>>>

    /**
     * 全部考试列表
     */
    @GET("index.php?app=mobileapi&mod=Exams&act=paper")
    fun getExamPagerList(@Query("module_id") moduleId: String,
                         @Query("page") page: Int): Observable<BaseResp<ExamPagerEntity>>


    /**
     * 微信支付统一下单
     */
    @POST("index.php?app=mobileapi&mod=PayVideo&act=orderPay")
    fun getWechatPreOrder(@Body body: RequestBody): Observable<BaseResp<WechatPreOrder>>

    /**
     * 支付宝支付
     */
    @POST("index.php?app=mobileapi&mod=PayVideo&act=orderPay")
    fun getAlipayPayString(@Body body: RequestBody): Observable<BaseResp<String>>
}
