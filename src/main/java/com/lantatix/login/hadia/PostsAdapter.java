/*
 * Binds a list of posts and their images to a RecyclerView, choosing one of twelve layouts from
 * whether each post has topic text, a voice recording, and zero, one or several images. Binding
 * reads and writes the local database (read marks, members, likes, unread comments) and wires
 * footer controls whose clicks call the REST service, then update the database and the row in
 * place. A single MediaPlayer is shared by all rows: playingPosition and playingHolder record
 * which row owns it, a holder's click starts or toggles it, and a Handler that calls back into
 * this adapter refreshes the seek bar and elapsed time while it plays. Rows that lose the player
 * are reset through updateNonPlayingView, and releaseMediaPlayer clears the shared state when
 * playback completes or stopPlayer is called.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.EventRegistration;
import com.lantatix.login.hadia.model.LikeResponse;
import com.lantatix.login.hadia.model.PostWithPostImages;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.DateUtil;
import com.lantatix.login.hadia.util.General;
import com.lantatix.login.hadia.util.Localstorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.BaseViewHolder> implements Handler.Callback {

    /**
     * Shared list indexed by getItemViewType, onBindViewHolder and the holder click handler;
     * positions in it must match what the RecyclerView was last told.
     */
    public ArrayList<PostWithPostImages> dataset;
    /**
     * Message id for the seek bar refresh loop, re-posted every 125 ms while audio plays.
     */
    public static final int MSG_UPDATE_SEEK_BAR = 1845;
    /**
     * The one player for the whole list; null before the first play and again after
     * releaseMediaPlayer.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Adapter position of the row that owns mediaPlayer; -1 means no row owns it.
     */
    public int playingPosition;
    /**
     * Created with this adapter as its callback, so every message it carries ends up in
     * handleMessage.
     */
    public Handler uiUpdateHandler;
    /**
     * Message id for the elapsed-time loop, re-posted every 1000 ms while audio plays.
     */
    private static final int MSG_UPDATE_DURATION = 1846;
    /**
     * Holder currently drawing the player's progress; set to null when that holder is recycled
     * even though playback may continue.
     */
    public BaseViewHolder playingHolder;
    String audioFilePath;
    public RestService restService;
    AppDatabase database;
    /**
     * Only the composer row (view type 1000) reports clicks to this listener.
     */
    public final FeedOneFragment.ClickListener listener;
    boolean loadGroupView = false;
    Context context;
    Sensor sensor;
    SensorManager sensorManager;

    /**
     * The Handler is built with the single-argument constructor, so it binds to the Looper of the
     * calling thread and the adapter must be created on a thread that has one, normally the main
     * thread.
     */
    PostsAdapter(Context context, ArrayList<PostWithPostImages> dataset, FeedOneFragment.ClickListener listener, boolean loadGroupView) {
        this.context = context;
        this.dataset = dataset;
        this.listener = listener;
        this.database = DbService.DB(this.context);
        this.restService = new ApiServiceGenerator(context).createService(RestService.class);
        // Starts with no row owning the player.
        this.playingPosition = -1;
        this.uiUpdateHandler = new Handler(this);
        this.loadGroupView = loadGroupView;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 1000, and any value the switch does not list, falls back to the plain post
        // layout.
        int layoutId = R.layout.post;

        switch (viewType) {
            case 1001:
                layoutId = R.layout.feed_comb_text;
                break;
            case 1002:
                layoutId = R.layout.feed_comb_audio;
                break;
            case 1003:
                layoutId = R.layout.feed_comb_image;
                break;
            case 1004:
                layoutId = R.layout.feed_comb_images;
                break;
            case 2001:
                layoutId = R.layout.feed_comb_text_audio;
                break;
            case 2002:
                layoutId = R.layout.feed_comb_text_image;
                break;
            case 2003:
                layoutId = R.layout.feed_comb_text_images;
                break;
            case 2004:
                layoutId = R.layout.feed_comb_audio_image;
                break;
            case 2005:
                layoutId = R.layout.feed_comb_audio_images;
                break;
            case 3001:
                layoutId = R.layout.feed_comb_text_audio_image;
                break;
            case 3002:
                layoutId = R.layout.feed_comb_text_audio_images;
                break;
        }
        // attachToRoot is false because the RecyclerView adds the row itself; attaching here would
        // add it twice.
        View view = inflater.inflate(layoutId, parent, false);
        // One holder type serves every layout; views absent from the inflated layout are left null
        // by findViewById.
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, final int position) {

        // Reads the item through getAdapterPosition, while the composer row's click listener below
        // captures the position parameter instead.
        PostWithPostImages postWithPostImages = dataset.get(holder.getAdapterPosition());
        // Captured so the anonymous Retrofit callbacks, where this refers to the callback, can
        // reach the adapter's fields.
        final PostsAdapter adapter = this;
        int viewType = holder.getItemViewType();

        // The composer row has no post header or footer, so all of this is skipped for it.
        if (viewType != 1000) {
            AppDatabase database = DbService.DB(context);
            // Post types 4 and 5 show the badge view, type 5 with the campus drawable and type 4
            // with the badge drawable; every other type hides it.
            if (postWithPostImages.getPost().getType() == 4 || postWithPostImages.getPost().getType() == 5) {
                holder.officialPostIcon.setVisibility(View.VISIBLE);
                if (postWithPostImages.getPost().getType() == 5) {
                    Glide.with(context).load(R.drawable.campus_feed_24_blue).into(holder.officialPostIcon);
                } else {
                    Glide.with(context).load(R.drawable.badge).into(holder.officialPostIcon);
                }
            } else {
                holder.officialPostIcon.setVisibility(View.GONE);
            }

            // A post is marked read in the local database as soon as it is bound on screen.
            if (!postWithPostImages.getPost().isRead()) {
                database.getPostDAO().markRead(postWithPostImages.getPost().getId());
            }

            // Only post type 2 shows the event footer with its registration count and button.
            if (postWithPostImages.getPost().getType() == 2) {
                holder.eventFooter.setVisibility(View.VISIBLE);
                holder.eventRegistrationCount.setText(String.valueOf(postWithPostImages.getPost().getTotalRegistration()));
                holder.eventRegisterButton.setText(postWithPostImages.getPost().isEventRegistered() ? "Cancel Registration":"Register Now");
                // Each tap asks the server to toggle registration; the new state is taken from the
                // reply's isRegistered, not from the label.
                holder.eventRegisterButton.setOnClickListener(view ->
                    restService.toggleEventRegistration(postWithPostImages.getPost().getId())
                            .enqueue(new Callback<EventRegistration>() {
                                @Override
                                public void onResponse(Call<EventRegistration> call, Response<EventRegistration> response) {

                                    if (response.isSuccessful()) {
                                        // The database stores the flag as 1 or 0.
                                        adapter.database.getPostDAO().markEventRegistered(postWithPostImages.getPost().getId(), response.body().isRegistered()? 1 : 0);
                                        // The local count is adjusted by one instead of being
                                        // replaced: count 4 and now registered gives 5; count 4
                                        // and now unregistered gives 3; count 0 and unregistered
                                        // stays 0, so it never goes negative.
                                        int registrationCount = adapter.database.getPostDAO().getEventRegistrationCount(postWithPostImages.getPost().getId());
                                        if (response.body().isRegistered) {
                                            adapter.database.getPostDAO().updateEventRegistrationCount(registrationCount + 1, postWithPostImages.getPost().getId());
                                        } else if (registrationCount > 0) {
                                            adapter.database.getPostDAO().updateEventRegistrationCount(registrationCount - 1, postWithPostImages.getPost().getId());
                                        }

                                        // Copying the result into the in-memory Post keeps a later
                                        // rebind, without reloading the dataset, showing the new
                                        // state.
                                        postWithPostImages.getPost().eventRegistered = response.body().isRegistered();
                                        postWithPostImages.getPost().totalRegistration = adapter.database.getPostDAO().getEventRegistrationCount(postWithPostImages.getPost().getId());
                                        holder.eventRegistrationCount.setText(String.valueOf(postWithPostImages.getPost().getTotalRegistration()));
                                        holder.eventRegisterButton.setText(response.body().isRegistered() ? "Cancel Registration":"Register Now");
                                    }
                                }

                                @Override
                                public void onFailure(Call<EventRegistration> call, Throwable t) {
                                    // On network failure nothing local changes; the user only sees
                                    // a toast.
                                    Toast.makeText(adapter.context, "Error while connecting to network", Toast.LENGTH_SHORT).show();
                                }
                            })
                );
            } else {
                holder.eventFooter.setVisibility(View.GONE);
            }

            // Only post type 3 shows the donation footer.
            if (postWithPostImages.getPost().getType() == 3) {
                holder.donationFooter.setVisibility(View.VISIBLE);
                // The button shows this member's offer once made, otherwise it invites one.
                if (postWithPostImages.getPost().getDonationOffer() != null) {
                    holder.donationOfferButton.setText("Offered " + postWithPostImages.getPost().getDonationOffer());
                } else {
                    holder.donationOfferButton.setText("Make an Offer");
                }
                holder.donationCount.setText(String.valueOf(postWithPostImages.getPost().getTotalDonation()));
                // Opens the donation screen with the post id and the current offer, which may be
                // null when none has been made.
                holder.donationOfferButton.setOnClickListener(view -> {
                    Intent intent = new Intent(adapter.context, MakeDonationActivity.class);
                    intent.putExtra("post_id", postWithPostImages.getPost().getId());
                    intent.putExtra("amount", postWithPostImages.getPost().getDonationOffer());
                    adapter.context.startActivity(intent);
                });
            } else {
                holder.donationFooter.setVisibility(View.GONE);
            }

            // Current member id from local storage, compared with the post author.
            int userId = new Localstorage(context).getInt("user_id");
            // Only the author of the post gets the donor list on tapping the count.
            if (userId == postWithPostImages.getPost().getMemberId()) {
                holder.donationCount.setOnClickListener(view -> {
                    Intent intent = new Intent(adapter.context, DonatedMembersActivity.class);
                    intent.putExtra("postId", postWithPostImages.getPost().getId());
                    adapter.context.startActivity(intent);
                });
            } else {
                // Holders are reused across posts, so the listener is cleared explicitly;
                // otherwise a non-author row could keep the author-only listener from a post bound
                // earlier.
                holder.donationCount.setOnClickListener(null);
            }

            // The author is looked up in the local database first.
            Member member = database.getMemberDAO().getMember(postWithPostImages.getPost().memberId);
            if (member != null) {
                holder.postUserName.setText(member.getName());
                holder.postUserName.setOnClickListener(view -> {
                    adapter.gotoProfile(postWithPostImages);
                });
                if (member.getPhotoOffline() != null) {
                    Glide.with(context).load(member.getPhotoOffline()).into(holder.postUserImage);
                } else {
                    Glide.with(context).load(R.drawable.user).into(holder.postUserImage);
                }
            } else {
                // Unknown authors get a placeholder name and avatar while the member is fetched.
                holder.postUserName.setText("New Member");
                Glide.with(context).load(R.drawable.user).into(holder.postUserImage);
                restService.getMember(postWithPostImages.getPost().getMemberId())
                        .enqueue(new Callback<Member>() {
                            @Override
                            public void onResponse(Call<Member> call, Response<Member> response) {

                                if (response.isSuccessful()) {
                                    // The fetched member is only stored; this row keeps the
                                    // placeholder until it is bound again.
                                    adapter.database.getMemberDAO().insert(response.body());
                                }
                            }

                            @Override
                            public void onFailure(Call<Member> call, Throwable t) {

                            }
                        });
            }
            holder.postUserImage.setOnClickListener(v -> {
                adapter.gotoProfile(postWithPostImages);
            });

            holder.postAgo.setText(DateUtil.getAgo(postWithPostImages.getPost().getPostDate()));

            // The label follows the in-memory following flag.
            holder.followButton.setText(postWithPostImages.getPost().isFollowing()? "Unfollow" : "Follow");
            // Each tap calls restService.unfollow whatever the current state; on success the flag
            // is inverted in the database and in memory, and the whole list is rebound so every
            // label follows.
            holder.followButton.setOnClickListener(view ->
                    restService.unfollow(postWithPostImages.getPost().getId())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                    if (response.isSuccessful()) {
                                        adapter.database.getPostDAO().unfollow(!postWithPostImages.getPost().following, postWithPostImages.getPost().getId());
                                        postWithPostImages.getPost().following = !postWithPostImages.getPost().following;
                                        Toast.makeText(adapter.context, postWithPostImages.getPost().following ? "Following":"Unfollowed", Toast.LENGTH_SHORT).show();
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            })
            );

            // Unread comment count comes from the local comment table for this post.
            int unreadComment = this.database.getCommentDAO().getUnreadComment(postWithPostImages.getPost().getId());
            holder.postNewComments.setText(String.valueOf(unreadComment));
            // The wrapper is hidden for zero.
            if (unreadComment == 0) {
                holder.newCommentWrapper.setVisibility(View.GONE);
            } else {
                holder.newCommentWrapper.setVisibility(View.VISIBLE);
            }

            // The like count is computed from the local like table, not read from the post.
            holder.likeCount.setText(String.valueOf(this.database.getLikeDAO().getLikeCount(postWithPostImages.getPost().getId())));
            // Comment count is the size of the comments loaded with this post.
            holder.commentCount.setText(String.valueOf(postWithPostImages.getComments().size()));
            holder.viewsCount.setText(postWithPostImages.getPost().getViews() + " Views");
            // Only the author can open the viewers list (index 1000) and the event registrations
            // list (index 1002); like counts (index 1001) open for everyone.
            if (new Localstorage(context).getInt("user_id") == postWithPostImages.getPost().getMemberId()) {
                holder.viewsCount.setOnClickListener(view -> {
                    Intent intent = new Intent(adapter.context, BatchOrChapterMembersActivity.class);
                    intent.putExtra("index", 1000);
                    intent.putExtra("post_id", postWithPostImages.getPost().id);
                    adapter.context.startActivity(intent);
                });

                holder.eventRegCountText.setOnClickListener(view -> {
                    Intent intent = new Intent(adapter.context, BatchOrChapterMembersActivity.class);
                    intent.putExtra("index", 1002);
                    intent.putExtra("post_id", postWithPostImages.getPost().id);
                    adapter.context.startActivity(intent);
                });
            } else {
                // Cleared for the same reason as the donation count: a reused holder must not keep
                // another post's author-only listener.
                holder.viewsCount.setOnClickListener(null);
                holder.eventRegCountText.setOnClickListener(null);
            }

            holder.likeCount.setOnClickListener(view -> {
                Intent intent = new Intent(adapter.context, BatchOrChapterMembersActivity.class);
                intent.putExtra("index", 1001);
                intent.putExtra("post_id", postWithPostImages.getPost().id);
                adapter.context.startActivity(intent);
            });
            // getIsLike returning 1 means the current member likes the post, shown in blue;
            // anything else is gray.
            if (this.database.getLikeDAO().getIsLike(postWithPostImages.getPost().getId(), new Localstorage(context).getInt("user_id")) == 1) {
                holder.likeButton.setTextColor(Color.BLUE);
            } else {
                holder.likeButton.setTextColor(Color.GRAY);
            }
            // Each tap toggles the like on the server; the reply decides the color, is stored
            // locally, and the count is re-read from the database for the reply's post id.
            holder.likeWrapper.setOnClickListener(view ->
                    restService.likePost(postWithPostImages.getPost().getId()).enqueue(new Callback<LikeResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<LikeResponse> call, @NonNull Response<LikeResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body().isLike()) {
                                    holder.likeButton.setTextColor(Color.BLUE);
                                } else {
                                    holder.likeButton.setTextColor(Color.GRAY);
                                }
                                adapter.database.getLikeDAO().insert(response.body());
                                int likeCount = adapter.database.getLikeDAO().getLikeCount(response.body().getPostId());
                                holder.likeCount.setText(String.valueOf(likeCount));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<LikeResponse> call, @NonNull Throwable t) {
                          Toast.makeText(adapter.context, "Error while connecting to network", Toast.LENGTH_SHORT).show();
                        }
                    })
            );

            // The unread-comments badge and the reply area both open the comment screen for this
            // post.
            holder.newCommentWrapper.setOnClickListener(view -> gotoComments(postWithPostImages));

            holder.replyWrapper.setOnClickListener(view -> gotoComments(postWithPostImages));

            // image, image1 and image2 exist only in layouts with pictures, so each listener is
            // attached only when the view was found.
            if (holder.image != null) {
                holder.image.setOnClickListener(view -> {
                    // The single-image viewer gets the first image's offline path;
                    // FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an Activity.
                    ArrayList<String> images = adapter.extractPostImages(postWithPostImages);
                    Intent intent = new Intent(adapter.context, SingleImageViewerActivity.class);
                    intent.putExtra("imageUri", images.get(0));
                    intent.putExtra("from-file", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adapter.context.startActivity(intent);
                });
            }

            if (holder.image1 != null) {
                // Either thumbnail opens the gallery with every image of the post, not only the
                // tapped one.
                holder.image1.setOnClickListener(view -> startImageGalleryActivity(adapter.extractPostImages(postWithPostImages)));
            }

            if (holder.image2 != null) {
                holder.image2.setOnClickListener(view -> startImageGalleryActivity(adapter.extractPostImages(postWithPostImages)));
            }
        }

        // Fills the body that differs per view type; each case touches only views its layout is
        // known to contain.
        switch (viewType) {
            case 1000:
                // The composer row shows the current member's stored avatar when one exists.
                int userId = new Localstorage(context).getInt("user_id");
                Member member = this.database.getMemberDAO().getMember(userId);
                if (member != null) {
                    String photo = member.photoOffline;
                    if (photo != null) {
                        Glide.with(context).load(photo).into(holder.postUserImage);
                    }
                }
                // Reports the bind position to the fragment's listener.
                holder.gotoPostActivityButton.setOnClickListener(view -> listener.onPositionClicked(position));
                break;
            case 1001:
                holder.postText.setText(postWithPostImages.getPost().getTopic());
                break;
            case 1002:
                // playAudio reattaches the shared player if this row owns it; the second call then
                // hides the play button until the voice file exists offline and picks the played
                // or unplayed icon.
                playAudio(holder, postWithPostImages.getPost(), position);
                setInitialPlayButtonStateOnBind(holder, postWithPostImages);
                break;
            case 1003:
                // getItemViewType returns 1003 only when the post has exactly one image, so index
                // 0 exists; the waiting drawable stands in until the image has an offline copy.
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image);
                }
                break;
            case 1004:
                // 1004 means more than one image, so indexes 0 and 1 both exist; only the first
                // two are shown.
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image1);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image1);
                }
                if (postWithPostImages.getPostImages().get(1).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(1).imageOffline).into(holder.image2);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image2);
                }
                break;
            // Text plus audio, no images.
            case 2001:
                holder.postText.setText(postWithPostImages.getPost().getTopic());
                playAudio(holder, postWithPostImages.getPost(), position);
                setInitialPlayButtonStateOnBind(holder, postWithPostImages);
                break;
            // Text plus exactly one image.
            case 2002:
                holder.postText.setText(postWithPostImages.getPost().getTopic());
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image);
                }
                break;
            // Text plus two or more images, of which the first two are shown.
            case 2003:
                holder.postText.setText(postWithPostImages.getPost().getTopic());
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image1);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image1);
                }
                if (postWithPostImages.getPostImages().get(1).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(1).imageOffline).into(holder.image2);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image2);
                }
                break;
            // Audio plus exactly one image.
            case 2004:
                playAudio(holder, postWithPostImages.getPost(), position);
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image);
                }
                setInitialPlayButtonStateOnBind(holder, postWithPostImages);
                break;
            // Audio plus two or more images.
            case 2005:
                playAudio(holder, postWithPostImages.getPost(), position);
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image1);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image1);
                }
                if (postWithPostImages.getPostImages().get(1).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(1).imageOffline).into(holder.image2);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image2);
                }
                setInitialPlayButtonStateOnBind(holder, postWithPostImages);
                break;
            // Text, audio and exactly one image.
            case 3001:
                holder.postText.setText(postWithPostImages.getPost().getTopic());
                playAudio(holder, postWithPostImages.getPost(), position);
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image);
                }
                setInitialPlayButtonStateOnBind(holder, postWithPostImages);
                break;
            // Text, audio and two or more images; as the last case it needs no break.
            case 3002:
                holder.postText.setText(postWithPostImages.getPost().getTopic());
                playAudio(holder, postWithPostImages.getPost(), position);
                if (postWithPostImages.getPostImages().get(0).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(0).imageOffline).into(holder.image1);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image1);
                }
                if (postWithPostImages.getPostImages().get(1).imageOffline != null) {
                    Glide.with(context).load(General.LOCALURL + postWithPostImages.getPostImages().get(1).imageOffline).into(holder.image2);
                } else {
                    Glide.with(context).load(R.drawable.waiting).into(holder.image2);
                }
                setInitialPlayButtonStateOnBind(holder, postWithPostImages);
        }
    }

    /**
     * Without an offline voice file there is nothing to play yet, so a loading spinner replaces
     * the button; the icon then reflects the voice-played flag, which startMediaPlayer sets in the
     * database.
     */
    private void setInitialPlayButtonStateOnBind(@NonNull BaseViewHolder holder, PostWithPostImages postWithPostImages) {

        if (postWithPostImages.getPost().getVoiceOffline() == null) {
            holder.toggleAudioButton.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
        } else {
            holder.toggleAudioButton.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
        }
        if (postWithPostImages.getPost().isVoicePlayed()) {
            holder.toggleAudioButton.setImageResource(R.drawable.played_32);
        } else {
            holder.toggleAudioButton.setImageResource(R.drawable.play_32);
        }
    }

    /**
     * The thousands digit counts how many of text, audio and images a post has, and images split
     * into exactly one or more than one. Example: topic set, voiceOnline set and three images
     * gives 3002. Audio is detected from voiceOnline, while playback uses voiceOffline.
     */
    @Override
    public int getItemViewType(int position) {
        PostWithPostImages postWithPostImages = dataset.get(position);
        Post post = postWithPostImages.getPost();
        // Post type 1000 marks the composer entry and wins over every content check.
        if (post.getType() == 1000) return 1000;

        if (post.getTopic() != null && post.getVoiceOnline() == null && postWithPostImages.getPostImages().size() == 0) {
            return 1001;
        }
        if (post.getTopic() == null && post.getVoiceOnline() != null && postWithPostImages.getPostImages().size() == 0) {
            return 1002;
        }
        if (post.getTopic() == null && post.getVoiceOnline() == null && postWithPostImages.getPostImages().size() == 1) {
            return 1003;
        }
        if (post.getTopic() == null && post.getVoiceOnline() == null && postWithPostImages.getPostImages().size() > 1) {
            return 1004;
        }
        if (post.getTopic() != null && post.getVoiceOnline() != null && postWithPostImages.getPostImages().size() == 0) {
            return 2001;
        }
        if (post.getTopic() != null && post.getVoiceOnline() == null && postWithPostImages.getPostImages().size() == 1) {
            return 2002;
        }
        if (post.getTopic() != null && post.getVoiceOnline() == null && postWithPostImages.getPostImages().size() > 1) {
            return 2003;
        }
        if (post.getTopic() == null && post.getVoiceOnline() != null && postWithPostImages.getPostImages().size() == 1) {
            return 2004;
        }
        if (post.getTopic()== null && post.getVoiceOnline() != null && postWithPostImages.getPostImages().size() > 1) {
            return 2005;
        }
        if (post.getTopic()!= null && post.getVoiceOnline() != null && postWithPostImages.getPostImages().size() == 1) {
            return 3001;
        }
        if (post.getTopic()!= null && post.getVoiceOnline() != null && postWithPostImages.getPostImages().size() > 1) {
            return 3002;
        }

        // Reached when a post has no topic, no online voice and no images, so it is drawn with the
        // plain layout and skips the post header.
        return 1000;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Comment Activity start
     */

    public void gotoComments(PostWithPostImages postWithPostImages) {
        Intent commentIntent = new Intent(context, CommentActivity.class);
        commentIntent.putExtra("postId", postWithPostImages.getPost().getId().intValue());
        context.startActivity(commentIntent);
    }

    /**
     *
     * Redirect to member profile
     */
    public void gotoProfile(PostWithPostImages postWithPostImages) {
        int memberId = postWithPostImages.getPost().getMemberId();
        Intent intent = new Intent(context, ProfileView.class);
        intent.putExtra("memberId", memberId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Images
     */

    @NonNull
    public ArrayList<String> extractPostImages(PostWithPostImages postWithPostImages) {
        ArrayList<String> images = new ArrayList<>();
        for (PostImage postImage : postWithPostImages.getPostImages()) {
            images.add(postImage.imageOffline);
        }
        return images;
    }

    /**
     * The list is cast to Serializable for the intent extra, so callers must pass a serializable
     * list such as the ArrayList from extractPostImages, or the cast throws ClassCastException.
     */
    public void startImageGalleryActivity(List<String> images) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("images", (Serializable) images);
        context.startActivity(intent);
    }


    /**
     * Recycler view holder
     *
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        ImageView postUserImage;
        TextView postUserName;
        TextView postAgo;
        TextView postNewComments;
        TextView likeButton;
        TextView followButton;
        TextView commentButton;
        TextView likeCount;
        TextView commentCount;
        TextView viewsCount;
        TextView eventRegCountText;
        TextView postText;
        public ImageButton toggleAudioButton;
        public SeekBar seekBar;
        public TextView duration;
        ProgressBar loading;
        ImageView image;
        ImageView image1;
        ImageView image2;
        ConstraintLayout replyWrapper;
        ConstraintLayout likeWrapper;
        ConstraintLayout newCommentWrapper;
        ImageView officialPostIcon;
        Button gotoPostActivityButton;
        ConstraintLayout donationFooter;
        ConstraintLayout eventFooter;
        Button eventRegisterButton;
        TextView eventRegistrationCount;
        Button donationOfferButton;
        TextView donationCount;
        ConstraintLayout footer;
        ConstraintLayout postBody;

        /**
         * Looks up every view any layout might contain; the seek bar and play button listeners are
         * attached only when those views exist in this layout.
         */
        BaseViewHolder(View view) {
            super(view);

            postUserImage = view.findViewById(R.id.post_user_avatar);
            postUserName = view.findViewById(R.id.post_user_name);
            postAgo = view.findViewById(R.id.post_ago);
            postNewComments = view.findViewById(R.id.post_new_comment_count);
            likeButton = view.findViewById(R.id.post_like_button);
            followButton = view.findViewById(R.id.post_unfollow_button);
            commentButton = view.findViewById(R.id.post_reply_button);
            likeCount = view.findViewById(R.id.post_item_like);
            commentCount = view.findViewById(R.id.post_item_comment);
            viewsCount = view.findViewById(R.id.post_item_views_count);
            eventRegCountText = view.findViewById(R.id.post_event_registration_text);

            postText = view.findViewById(R.id.feed_text);
            toggleAudioButton = view.findViewById(R.id.audio_toggle_button);
            seekBar = view.findViewById(R.id.audio_item_seekbar);
            duration = view.findViewById(R.id.audio_item_duration);
            loading = view.findViewById(R.id.audio_item_loading);

            image = view.findViewById(R.id.image_image);
            image1 = view.findViewById(R.id.image_image1);
            image2 = view.findViewById(R.id.image_image2);

            replyWrapper = view.findViewById(R.id.reply_wrapper);
            likeWrapper = view.findViewById(R.id.like_wrapper);
            newCommentWrapper = view.findViewById(R.id.new_comment_wrapper);

            officialPostIcon = view.findViewById(R.id.post_official);

            gotoPostActivityButton = view.findViewById(R.id.post_write_button);

            if (toggleAudioButton != null) {
                toggleAudioButton.setOnClickListener(this);
            }
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(this);
            }

            donationFooter = view.findViewById(R.id.post_donation_footer);
            eventFooter = view.findViewById(R.id.post_event_footer);
            eventRegisterButton = view.findViewById(R.id.post_event_register_button);
            eventRegistrationCount = view.findViewById(R.id.post_event_registration_count);
            donationOfferButton = view.findViewById(R.id.post_donation_donate_button);
            donationCount = view.findViewById(R.id.post_donation_count);

            footer = view.findViewById(R.id.post_footer);

            postBody = view.findViewById(R.id.post_body);
        }

        /**
         * Only user drags seek; the periodic setProgress from handleMessage arrives with fromUser
         * false, so it does not feed back into seekTo. Progress units are milliseconds because the
         * seek bar max is the player's duration.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Tapping the row that owns the player toggles pause and play. Tapping another row moves
         * ownership: for example, with row 3 playing, a tap on row 5 sets playingPosition to 5,
         * resets row 3's holder, releases the old player and starts row 5's offline voice file.
         * Both paths end by redrawing this row.
         */
        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == playingPosition) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            } else {
                // Ownership moves before the old player is released, so the new position is
                // recorded even if starting the new player fails.
                playingPosition = getAdapterPosition();
                if (mediaPlayer != null) {
                    if (playingHolder != null) {
                        updateNonPlayingView(playingHolder);
                    }
                    mediaPlayer.release();
                }
                // Must be set before startMediaPlayer and updatePlayingView, which both rely on
                // the current holder.
                playingHolder = this;
                Post audio = dataset.get(playingPosition).getPost();
                audioFilePath = audio.getVoiceOffline();
                startMediaPlayer(audioFilePath, dataset.get(playingPosition).getPost().id);
            }
            updatePlayingView();
        }
    }

    /**
     * If the recycled holder owns the player, its view is reset and detached so the update loop
     * stops writing into a holder that will show another post; playback continues and playAudio
     * reattaches a holder when that position is bound again. When nothing owns the player,
     * playingHolder is null and updateNonPlayingView returns at once.
     */
    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (playingPosition == holder.getAdapterPosition()) {
            updateNonPlayingView(playingHolder);
            playingHolder = null;
        }
    }

    /**
     *
     * Handle msg to update seek and duration
     *
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_SEEK_BAR:
                playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 125);
                return true;
            case MSG_UPDATE_DURATION:
                // Elapsed time is the player's current position in milliseconds, formatted by
                // General.secondToCountDown.
                String time = General.secondToCountDown(mediaPlayer.getCurrentPosition());
                playingHolder.duration.setText(time);
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
                return false;
            default:
                return false;
        }
    }

    /**
     *
     * Audio player
     *
     */

    private void startMediaPlayer(String voiceFilePath, int postId) {
        Uri voiceUri = Uri.parse(voiceFilePath);
        mediaPlayer = MediaPlayer.create(context, voiceUri);
        mediaPlayer.setOnCompletionListener(player -> {
            releaseMediaPlayer();
        });

        mediaPlayer.start();

        DbService.DB(context).getPostDAO().updateVoicePlayed(postId);
    }

    /**
     * Called on every bind of an audio row: if the bound position owns the player, this holder
     * becomes playingHolder and shows live progress, otherwise it is drawn idle.
     */
    public void playAudio(BaseViewHolder holder, Post audio, int position) {

        if (position == playingPosition) {
            playingHolder = holder;
            updatePlayingView();
        } else {
            updateNonPlayingView(holder);
        }
    }

    /**
     * Requires both mediaPlayer and playingHolder to be non-null. The seek bar max is set to the
     * duration in milliseconds so progress and seekTo share units; while playing both refresh
     * loops are scheduled, while paused their pending messages are removed.
     */
    public void updatePlayingView() {

        playingHolder.seekBar.setMax(mediaPlayer.getDuration());
        playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
        playingHolder.seekBar.setEnabled(true);
        if (mediaPlayer.isPlaying()) {
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 125);
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
            playingHolder.toggleAudioButton.setImageResource(R.drawable.pause32);
        } else {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            uiUpdateHandler.removeMessages(MSG_UPDATE_DURATION);
            playingHolder.toggleAudioButton.setImageResource(R.drawable.played_32);
        }
    }

    /**
     * Accepts null and returns at once, so callers can pass playingHolder without checking it.
     */
    public void updateNonPlayingView(BaseViewHolder holder) {

        if (holder == null) {
            return;
        }

        // Only audio-capable view types carry a seek bar and play button
        if (Arrays.asList(new Integer[]{1002, 2001, 2004, 2005, 3001, 3002}).contains(holder.getItemViewType())) {
            // The refresh loops are stopped only when the reset holder is the one they write into;
            // resetting any other row leaves the playing row updating.
            if (holder == playingHolder) {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                uiUpdateHandler.removeMessages(MSG_UPDATE_DURATION);
            }
            // Puts the row back to its idle look: seek bar disabled at zero, played icon and a
            // zeroed time.
            if (holder.seekBar != null && holder.toggleAudioButton != null) {
                holder.seekBar.setEnabled(false);
                holder.seekBar.setProgress(0);
                holder.toggleAudioButton.setImageResource(R.drawable.played_32);
                holder.duration.setText("00:00");
            }
        }
    }

    /**
     * Does nothing when no player exists, so it can be called at any time, for example when the
     * screen goes away.
     */
    void stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }

    /**
     * Requires a non-null mediaPlayer. Resets the owning row, releases the player and sets
     * playingPosition back to -1, so the next tap on any row, the same one included, starts a
     * fresh player.
     */
    public void releaseMediaPlayer() {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playingPosition = -1;
    }
}
