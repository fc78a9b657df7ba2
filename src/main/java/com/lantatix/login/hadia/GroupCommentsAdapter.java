/*
 * Shows a group's comments in a RecyclerView as voice, text or image rows, and plays one voice
 * comment at a time. getItemViewType picks each row's kind from the post's images and voice field,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, colours the
 * user's own comments differently and marks the post read. A single MediaPlayer, the adapter
 * position it plays and the holder showing it are shared by the voice holders' click handler,
 * binding, recycling and the Handler callback. While audio plays, delayed messages to the
 * adapter's own Handler refresh the seek bar every 125 ms and the elapsed-time text every second,
 * each re-posting itself until removed.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.PostWithPostImages;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.util.DateUtil;
import com.lantatix.login.hadia.util.General;
import com.lantatix.login.hadia.util.Localstorage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GroupCommentsAdapter extends RecyclerView.Adapter<GroupCommentsAdapter.BasicViewHolder> implements Handler.Callback {

    /**
     * Null until a voice row is first played and again after release; a new row's player is only
     * created after the old one is released.
     */
    public MediaPlayer mediaPlayer;

    private AppDatabase database;
    private Context context;
    public List<PostWithPostImages> list;


    /**
     * Built with this adapter as its callback, so handleMessage receives the refresh messages;
     * with no Looper argument it uses the looper of the thread that constructs the adapter.
     */
    private Handler uiUpdateHandler;

    /**
     * Message codes that tell the two refresh loops apart in handleMessage.
     */
    private final static int MSG_UPDATE_SEEK_BAR = 1845;
    private final static int MSG_UPDATE_DURATION = 1846;
    /**
     * Adapter position of the row whose audio is loaded, or -1 when none; compared with positions
     * in onBindViewHolder and onClick.
     */
    private int playingPosition;

    /**
     * Holder currently showing the loaded audio; set to null when that row is recycled, while the
     * audio itself keeps playing.
     */
    private GroupCommentsAdapter.CommentVoiceViewHolder playingHolder;


    @Override
    public boolean handleMessage(Message message) {
        // Each case re-posts its own message, so the loops keep running until removeMessages is
        // called in updateNonPlayingView or updatePlayingView.
        switch (message.what) {
            case MSG_UPDATE_SEEK_BAR:
                playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 125);
                return true;
            case MSG_UPDATE_DURATION:
                // The player's current position in milliseconds is turned into the countdown text
                // shown in the row.
                String duration = General.secondToCountDown(mediaPlayer.getCurrentPosition());
                playingHolder.duration.setText(duration);
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
                return false;
        }
        return false;
    }

    /**
     * Runs on playback completion and from stopPlayer; the row is reset first, which also cancels
     * both refresh loops, so no queued message reads the player after release.
     */
    private void releaseMediaPlayer() {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playingPosition = -1;
    }

    /**
     * Messages are removed only when resetting the playing row, so resetting some other reused row
     * during binding leaves the active loops running.
     */
    private void updateNonPlayingView(CommentVoiceViewHolder holder) {
        if (holder == playingHolder) {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            uiUpdateHandler.removeMessages(MSG_UPDATE_DURATION);
        }
        holder.seekBar.setEnabled(false);
        holder.seekBar.setProgress(0);
        holder.playButton.setImageResource(R.drawable.played_32);
        holder.duration.setText("00:00");

    }

    GroupCommentsAdapter(Context context, List<PostWithPostImages> list) {
        this.context = context;
        this.list = list;
        database = DbService.DB(context);

        uiUpdateHandler = new Handler(this);
        // -1 marks that nothing is loaded in the player.
        playingPosition = -1;
    }

    @NonNull
    @Override
    public BasicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view types 1 to 3 produce a holder; getItemViewType never returns any other value.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        GroupCommentsAdapter.BasicViewHolder holder = null;
        View itemView;
        // 1 = voice, 2 = text, 3 = image
        if (viewType == 1) {
            itemView = inflater.inflate(R.layout.comment_layout_voice, parent, false);
            holder = new CommentVoiceViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = inflater.inflate(R.layout.comment_layout_text, parent, false);
            holder = new CommentTextViewHolder(itemView);
        } else if (viewType == 3) {
            itemView = inflater.inflate(R.layout.comment_layout_image, parent, false);
            holder = new CommentImageViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Images take precedence: a post with any image is shown as an image even if it also has a
     * voice file. Otherwise a non-null voiceOnline makes it voice, and everything else is text.
     * These numbers must match the cases in onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        PostWithPostImages comment = list.get(position);
        int viewType;
        // Example: a post with one image and a non-null voiceOnline gets 3 here and is never shown
        // as voice.
        if (!comment.postImages.isEmpty()) {
            viewType = 3;
        } else {
            if (comment.getPost().voiceOnline != null) {
                viewType = 1;
            } else { // maybe text
                viewType = 2;
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull BasicViewHolder holder, int i) {
        // The member is looked up from the database on every bind, and the same member feeds the
        // name, photo and profile link below.
        String ago = DateUtil.getAgo(list.get(i).getPost().date);
        Member member = database.getMemberDAO().getMember(list.get(i).getPost().memberId);
        // Current member is sending message
        if (new Localstorage(context).getInt("user_id") == list.get(i).getPost().memberId.intValue()) {  // right side
            // Own comments get 80 px of left padding and a green card, pushing them to the right;
            // others get 80 px of right padding and a white card.
            holder.itemView.setPadding(80, 0, 0, 0);
            ((CardView) holder.itemView.findViewById(R.id.comment_item_card)).setCardBackgroundColor(Color.parseColor("#dcf8c5"));
        } else {
            holder.itemView.setPadding(0, 0, 80, 0);
            ((CardView) holder.itemView.findViewById(R.id.comment_item_card)).setCardBackgroundColor(Color.WHITE);
        }

        switch (holder.getItemViewType()) {
            case 1:
                CommentVoiceViewHolder commentVoiceViewHolder = (CommentVoiceViewHolder) holder;
                commentVoiceViewHolder.memberName.setText(member.getName());
                commentVoiceViewHolder.memberName.setOnClickListener(view -> {
                    gotoProfile(member);
                });
                if (member.photo != null) {
                    Glide.with(context).load(member.photoOffline).into(commentVoiceViewHolder.memberImage);
                } else {
                    Glide.with(context).load(R.drawable.user).into(commentVoiceViewHolder.memberImage);
                }
                commentVoiceViewHolder.ago.setText(ago);
                // When the bound row is the loaded one, this reused holder becomes playingHolder
                // so the timers update it; e.g. with playingPosition 4, scrolling row 4 back into
                // view reattaches the seek bar. Other rows are reset to idle.
                if (i == playingPosition) {
                    playingHolder = commentVoiceViewHolder;
                    updatePlayingView();
                } else {
                    if (holder != null) {
                        updateNonPlayingView(commentVoiceViewHolder);
                    }
                }

                // Other rows' play icon shows whether this voice comment has been played before;
                // the playing row keeps the icon updatePlayingView set.
                if (i == playingPosition) {
                    // set above
                } else if (!list.get(i).getPost().isVoicePlayed()) {
                    Glide.with(context).load(R.drawable.play_32).into(commentVoiceViewHolder.playButton);
                } else {
                    Glide.with(context).load(R.drawable.played_32).into(commentVoiceViewHolder.playButton);
                }

                break;
            case 2:
                CommentTextViewHolder commentTextViewHolder = (CommentTextViewHolder) holder;
                commentTextViewHolder.memberName.setText(member.getName());
                commentTextViewHolder.memberName.setOnClickListener(view -> {
                    gotoProfile(member);
                });
                commentTextViewHolder.commentText.setText(list.get(i).getPost().getTopic());
                commentTextViewHolder.ago.setText(ago);
                break;
            case 3:
                CommentImageViewHolder commentImageViewHolder = (CommentImageViewHolder) holder;
                commentImageViewHolder.memberName.setText(member.getName());
                commentImageViewHolder.memberName.setOnClickListener(view -> {
                    gotoProfile(member);
                });
                // Only the first image of the post is shown; the image layout is chosen only when
                // the list is non-empty.
                Glide.with(context).load(list.get(i).getPostImages().get(0).imageOffline).into(commentImageViewHolder.image);
                commentImageViewHolder.ago.setText(ago);
                break;
        }
        // Every bind marks the post read, so a comment counts as read once its row has been bound,
        // whatever its kind.
        database.getPostDAO().markRead(list.get(i).getPost().getId());
    }

    @Override
    public void onViewRecycled(@NonNull BasicViewHolder holder) {
        super.onViewRecycled(holder);
        // Without this the refresh loops would keep writing into a view now reused for another
        // row; onBindViewHolder reattaches when the playing row is bound again.
        if (holder == playingHolder && holder instanceof GroupCommentsAdapter.CommentVoiceViewHolder) {
            updateNonPlayingView(playingHolder);
            playingHolder = null;
        }
    }

    /**
     * Needs both mediaPlayer and playingHolder set. The seek bar's maximum is the duration in
     * milliseconds, so its progress maps directly to seekTo positions.
     */
    private void updatePlayingView() {
        playingHolder.seekBar.setMax(mediaPlayer.getDuration());
        playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
        playingHolder.seekBar.setEnabled(true);
        if (mediaPlayer.isPlaying()) {
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 125);
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
            playingHolder.playButton.setImageResource(R.drawable.pause32);
        } else {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            uiUpdateHandler.removeMessages(MSG_UPDATE_DURATION);
            playingHolder.playButton.setImageResource(R.drawable.played_32);
        }
    }

    private void gotoProfile(Member item) {
        int id = item.getId();
        Intent intent = new Intent(context, ProfileView.class);
        intent.putExtra("memberId", id);
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Shared base so the adapter's type parameter covers all three row kinds.
     */
    class BasicViewHolder extends RecyclerView.ViewHolder {

        public BasicViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class CommentTextViewHolder extends GroupCommentsAdapter.BasicViewHolder {

        TextView memberName;
        TextView commentText;
        TextView ago;

        CommentTextViewHolder(@NonNull View itemView) {
            super(itemView);
            // The text layout reuses the comment_voice_username id for the member name, as the
            // image layout does.
            memberName = itemView.findViewById(R.id.comment_voice_username);
            commentText = itemView.findViewById(R.id.comment_text);
            ago = itemView.findViewById(R.id.comment_text_ago);
        }
    }

    public class CommentImageViewHolder extends GroupCommentsAdapter.BasicViewHolder {
        public TextView memberName;
        public ImageView image;
        public TextView ago;

        CommentImageViewHolder(@NonNull View itemView) {
            super(itemView);
            memberName = itemView.findViewById(R.id.comment_voice_username);
            ago = itemView.findViewById(R.id.comment_image_ago);
            image = itemView.findViewById(R.id.comment_image);
            image.setOnClickListener(v -> {
                Intent intent = new Intent(context, SingleImageViewerActivity.class);
                // The position is read at click time, so a reused holder opens the image of the
                // row it currently shows.
                intent.putExtra("imageUri", list.get(getAdapterPosition()).getPostImages().get(0).imageOffline);
                intent.putExtra("from-file", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
        }
    }

    public class CommentVoiceViewHolder extends GroupCommentsAdapter.BasicViewHolder implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        TextView memberName;
        TextView duration;
        TextView ago;

        ImageButton playButton;
        SeekBar seekBar;
        CircleImageView memberImage;

        CommentVoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            memberName = itemView.findViewById(R.id.comment_voice_username);
            duration = itemView.findViewById(R.id.comment_voice_duration);
            ago = itemView.findViewById(R.id.comment_voice_ago);
            playButton = itemView.findViewById(R.id.comment_voice_play);
            seekBar = itemView.findViewById(R.id.comment_voice_seekbar);
            memberImage = itemView.findViewById(R.id.comment_voice_user_image);
            playButton.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Timer-driven setProgress also calls this listener, but with fromUser false, so
                // only user drags move the player.
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onClick(View view) {
            // Tapping the loaded row toggles pause and resume on the existing player; tapping any
            // other row resets the old row, releases its player and starts the new file.
            if (getAdapterPosition() == playingPosition) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }else {
                    mediaPlayer.start();
                }
            } else {
                playingPosition = getAdapterPosition();
                if (mediaPlayer != null) {
                    if (playingHolder != null) {
                        updateNonPlayingView(playingHolder);
                    }
                    mediaPlayer.release();
                }
                // The holder is set before starting, so the completion callback's release resets
                // this row.
                playingHolder = this;
                startMediaPlayer(list.get(playingPosition).getPost().voiceOffline,list.get(playingPosition).getPost().id);
            }
            // Refreshes icon, seek bar and loops after either path; skipped when no player could
            // be created.
            if (mediaPlayer != null) {
                updatePlayingView();
            }
        }
    }

    /**
     * MediaPlayer.create returns null when the file cannot be prepared, so the listener call then
     * throws and the catch clears playingPosition.
     */
    private void startMediaPlayer(String path, int commentId) {
        try {
            mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
            mediaPlayer.setOnCompletionListener(mp -> {
                releaseMediaPlayer();
            });
            mediaPlayer.start();
            // The comment is marked played only after start, so a failed load leaves it unplayed.
            database.getPostDAO().updateVoicePlayed(commentId);
        } catch (Exception e) {
            e.printStackTrace();
            // the voice file is not available yet, so nothing is playing
            if (mediaPlayer == null) {
                playingPosition = -1;
            }
            Toast.makeText(context, "Waiting for download", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Lets the owner stop playback; does nothing when no player is loaded.
     */
    void stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }



}
