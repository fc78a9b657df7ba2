/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit generates an
 * implementation in which each method returns a Call, which the caller runs with execute or
 * enqueue. The paths have no leading slash, so they resolve under the base URL of the Retrofit
 * instance. Through ApiServiceGenerator that is API_URL with the token header; in DownloadService
 * it is BASE_URL with no header. Typed results are decoded by the Gson converter, while methods
 * returning ResponseBody give the raw response for the caller to read.
 */
package com.lantatix.login.hadia.services;

import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.ActivationDate;
import com.lantatix.login.hadia.model.AppInfo;
import com.lantatix.login.hadia.model.BasicProfileMaster;
import com.lantatix.login.hadia.model.Batch;
import com.lantatix.login.hadia.model.ChangePassword;
import com.lantatix.login.hadia.model.Chapter;
import com.lantatix.login.hadia.model.CommitteeItem;
import com.lantatix.login.hadia.model.District;
import com.lantatix.login.hadia.model.DonatedMember;
import com.lantatix.login.hadia.model.Education;
import com.lantatix.login.hadia.model.EducationProfileMaster;
import com.lantatix.login.hadia.model.EventRegistration;
import com.lantatix.login.hadia.model.GroupName;
import com.lantatix.login.hadia.model.HadiaCommitteeItem;
import com.lantatix.login.hadia.model.HafOffer;
import com.lantatix.login.hadia.model.HafPermission;
import com.lantatix.login.hadia.model.HafStatus;
import com.lantatix.login.hadia.model.IsOfficial;
import com.lantatix.login.hadia.model.Job;
import com.lantatix.login.hadia.model.Kid;
import com.lantatix.login.hadia.model.LikeResponse;
import com.lantatix.login.hadia.model.Main;
import com.lantatix.login.hadia.model.MemberSearch;
import com.lantatix.login.hadia.model.OfferDonation;
import com.lantatix.login.hadia.model.Post;
import com.lantatix.login.hadia.model.PostView;
import com.lantatix.login.hadia.model.Privacy;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.model.Project;
import com.lantatix.login.hadia.model.Work;
import com.lantatix.login.hadia.model.WorkProfileMaster;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Overloads such as getData, getProfile and updateProfile are allowed because Retrofit reads each
 * method's own annotations. Java picks the overload by its arguments.
 */
public interface RestService {

    /**
     * The response is decoded as a JSON array of entities.Member. The model package does not
     * supply this type.
     */
    @GET("data/members")
    Call<List<Member>> getAllMembers();

    @GET("data/member")
    Call<Member> getMember(@Query("id") int id);

    //GET ACTIVATION DATA
    @GET("Data/ApprovedDate")
    Call<ActivationDate> getActivationDate();

    //GET ALL DATA
    @GET("data/get")
    Call<Main> getData(@Query("date") String date);

    /**
     * This overload hits the same path with no date parameter. Retrofit leaves out a query
     * parameter whose value is null, so getData(null) sends the same request as getData().
     */
    @GET("data/get")
    Call<Main> getData();

    //CREATE JOB
    @POST("Job/Create")
    Call<ResponseBody> addJob(@Body Job job);

    //GET COMMITTEE
    @GET("HadiaCommittee")
    Call<List<HadiaCommitteeItem>> getHadiaCommittee();

    //GET COMMITTEE STRUCTURE
    @GET("CentreCommittee")
    Call<List<CommitteeItem>> getHadiaCommitteeStructure(@Query("id") int specialization);

    //JOBS
    @GET("Jobs")
    Call<List<Job>> getJobs();

    //GET POSTS
    @GET("Feed")
    Call<List<Post>> getFeed(@Query("offset") int offset);

    //GET Network Member
    @GET("MyNetwork")
    Call<List<Integer>> getNetworkMembers();

    //TOGGLE NETWORK MEMBERSHIP
    @GET("MyNetwork/toggle")
    Call<ResponseBody> toggleFromNetwork(@Query("id") int id);

    //GET COMMENTS OF A SPECIFIC POST
    @GET("Comments/{postId}")
    Call<List<com.lantatix.login.hadia.model.Comment>> getComments(@Path("postId") int postId);

    //GET VIEWERS
    @GET("Data/postViews")
    Call<List<PostView>> getViews(@Query("postId") int postId);

    /**
     * Each named part carries a RequestBody under the given form name, such as MasterId or
     * Comment. The unnamed MultipartBody.Part supplies its own Content-Disposition. Retrofit skips
     * null part values, so passing null for image sends the comment with no file. The result is
     * decoded as entities.Comment, while getComments returns the model Comment class; the fully
     * qualified names keep the two apart.
     */
    @Multipart
    @POST("Comment/Create")
    Call<com.lantatix.login.hadia.entities.Comment> comment(@Part("MasterId") RequestBody postId, @Part("Comment") RequestBody comment,
                                                                   @Part("Type") RequestBody type, @Part MultipartBody.Part image);

    //GET PROFILE
    @GET("Profile/View")
    Call<Profile> getProfile(@Query("id") int id);


    //CREATE POST
    @Multipart
    @POST("Timeline/Create")
    Call<com.lantatix.login.hadia.entities.Post> postItem(@Part("Topic") RequestBody topic, @Part MultipartBody.Part voice,
                                                                 @Part("GroupId") RequestBody groupId, @Part("CategoryId") RequestBody type,
                                                                 @Part("DonationType") RequestBody donetype, @Part List<MultipartBody.Part> images);

    //LIKE DISLIKE
    @GET("Post/like/{postId}")
    Call<LikeResponse> likePost(@Path("postId") int postId);

    /**
     * This differs from getProfile(int) only in sending Profile/View with no id parameter.
     */
    @GET("Profile/View")
    Call<Profile> getProfile();

    /**
     * The Profile is serialized to JSON by the Gson converter and sent as the request body.
     */
    @POST("Profile/update")
    Call<ResponseBody> updateProfile(@Body Profile profile);

    /**
     * This overload of updateProfile sends a single multipart photo part to a different path,
     * Profile/AddPhoto.
     */
    @Multipart
    @POST("Profile/AddPhoto")
    Call<ResponseBody> updateProfile(@Part MultipartBody.Part photo);

    /**
     * It sends a GET to Post/follow with the post id substituted into the path. For example,
     * unfollow(15) requests Post/follow/15, and the raw response is returned to the caller.
     */
    @GET("Post/follow/{postId}")
    Call<ResponseBody> unfollow(@Path("postId") int postId);


    //GET BATCHES
    @GET("Batch")
    Call<List<Batch>> getBatches();

    //GET CHAPTERS
    @GET("Chapter")
    Call<List<Chapter>> getChapters();

    //GET CHAPTER COMMITEE
    @GET("ChapterCommittee")
    Call<List<CommitteeItem>> getChapterCommittee(@Query("ChId") int chId);

    //GET DISTRICTS
    @GET("Register/districts")
    Call<List<District>> getDistricts(@Query("id") int chId);

    //GET STEP 1
    @GET("Register/Stepone")
    Call<BasicProfileMaster> getBasicProfileMaster();

    //GET STEP 2
    @GET("Register/steptwo")
    Call<EducationProfileMaster> getWorkEducationMaser();

    //GET STEP 3
    @GET("Register/stepthree")
    Call<WorkProfileMaster> getWorkProfileMaster();

    //CREATE WORK
    @POST("JobDetail/create")
    Call<ResponseBody> createWork(@Body Work work);

    //DELETE WORK
    @POST("JobDetail/delete")
    Call<ResponseBody> deleteWork(@Body Work work);

    //UPDATE WORK
    @POST("JobDetail/update")
    Call<ResponseBody> updateWork(@Body Work work);

    //CREATE Kid
    @POST("Children/create")
    Call<ResponseBody> createKid(@Body Kid kid);

    //DELETE Kid
    @POST("Children/delete")
    Call<ResponseBody> deleteKid(@Body Kid kid);

    //UPDATE Kid
    @POST("Children/update")
    Call<ResponseBody> updateKid(@Body Kid kid);

    //CREATE Project
    @POST("Project/create")
    Call<ResponseBody> createProject(@Body Project project);

    //DELETE Project
    @POST("Project/delete")
    Call<ResponseBody> deleteProject(@Body Project project);

    //UPDATE Project
    @POST("Project/update")
    Call<ResponseBody> updateProject(@Body Project project);

    //CREATE Education
    @POST("EducationQualification/create")
    Call<ResponseBody> createEducation(@Body Education education);

    //DELETE Education
    @POST("EducationQualification/delete")
    Call<ResponseBody> deleteEducation(@Body Education education);

    //UPDATE Education
    @POST("EducationQualification/update")
    Call<ResponseBody> updateEducation(@Body Education education);

    //SEARCH
    @GET("search")
    Call<List<MemberSearch>> search(@Query("name") String name, @Query("batchId") int batchId, @Query("chapterId") int chapter);

    //HAS PERMISSION
    @GET("HafPermission")
    Call<HafPermission> hasHafPermission();

    //GET HAF OFFER
    @GET("HafOffer")
    Call<HafOffer> getHafOffer();

    //GET HAF STATUS
    @GET("HafStatus")
    Call<List<HafStatus>> getHafStatus(@Query("chapterId") int chapterId);

    //POST HAF OFFER
    @POST("HafOffer")
    Call<ResponseBody> postHafOffer(@Body HafOffer offer);

    //ONLINE DOWNLOAD
    @GET("{filePath}")
    Call<ResponseBody> DownloadAllFiles(@Path(value = "filePath", encoded = true) String filePath);

    //CHANGE PASSWORD
    @POST("login/changePassword")
    Call<ResponseBody> changePassword(@Body ChangePassword changePassword);

    //FORGOT PASSWORD
    @GET("reset/check")
    Call<ResponseBody> forgotPassword(@Query("email") String email);

    //SEND DEVICE INFO
    @POST("AppInfo/Set")
    Call<ResponseBody> sendDeviceInfo(@Body AppInfo appInfo);

    //GET PRIVACY
    @GET("Privacy/Settings")
    Call<List<Privacy>> getPrivacy();

    //POST PRIVACY
    @POST("Privacy/Update")
    Call<List<Privacy>> postPrivacy(@Body List<Privacy> privacies);

    //EVENT REGISTRATION
    @GET("Post/EventRegister/{postId}")
    Call<EventRegistration> toggleEventRegistration(@Path("postId") int postId);

    //OFFER DONATION
    @GET("Post/OfferDonation/{postId}/{offer}")
    Call<OfferDonation> postOfferDonation(@Path("postId") int postId, @Path("offer") Double offer);

    //GET OFFERNG MEMBERS
    @GET("Post/Offerings/{postId}")
    Call<List<DonatedMember>> getOfferings(@Path("postId") int postId);

    //GET REGISTERED EVENT MEMBERS
    @GET("Post/Event/Members/{postId}")
    Call<List<Integer>> getEventRegisteredMembers(@Path("postId") int postId);

    //GET GROUP MEMBERS
    @GET("Group/members")
    Call<List<Member>> getGroupMembers(@Query("id") int id);

    //CREATE GROUP
    @Multipart
    @POST("Group/create")
    Call<Group> createGroup(@Part("groupName") RequestBody name, @Part("openOrClosed") int type,
                            @Part("description") RequestBody description, @Part MultipartBody.Part photo,
                            @Part("members") List<Integer> members);

    //GET GROUP NAME
    @GET("Member/GroupName")
    Call<GroupName> getGroupName(@Query("id") int id);

    //add member to group
    @GET("Group/AddMember")
    Call<ResponseBody> addMemberToGroup(@Query("MemberId") int memberId, @Query("GroupId") int groupId);

    //remove member from group
    @GET("Group/remove")
    Call<ResponseBody> removeMemberFromGroup(@Query("memberId") int memberId, @Query("groupId") int groupId);

    //toggle group admin
    @GET("Group/ToggleAdmin")
    Call<ResponseBody> toggleAdmin(@Query("MemberId") int memberId, @Query("GroupId") int groupId);

    //EDIT GROUP
    @Multipart
    @POST("Group/Edit")
    Call<Group> editGroup(@Part("name") RequestBody name, @Part("GroupId") RequestBody id,
                          @Part("description") RequestBody description, @Part MultipartBody.Part image);

    //IS OFFICIAL
    @GET("Member/IsOfficial")
    Call<IsOfficial> isOfficial();
}
