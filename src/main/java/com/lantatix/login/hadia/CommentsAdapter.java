/*
 * Binds a list of comments to a RecyclerView as text, image or voice rows, picking the row shape
 * from which media field each comment has set, and lets one voice comment play at a time. The
 * shared MediaPlayer, the holder currently showing it and the adapter position being played change
 * together. Tapping a voice row releases any earlier player, starts the new one and marks that
 * comment played in the database. A Handler bound to this adapter reposts two messages to itself,
 * moving the seek bar and the elapsed-time label while audio plays. Rows are padded and tinted by
 * whether the logged-in user wrote them, and stopPlayer lets the owning screen end playback.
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
import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.util.DateUtil;
import com.lantatix.login.hadia.util.General;
import com.lantatix.login.hadia.util.Localstorage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.BasicViewHolder> implements Handler.Callback {


    /**
     * Message codes for the two self-repeating UI ticks; each one reposts itself with its own
     * delay until removeMessages cancels it.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 1845;
    private static final int MSG_UPDATE_DURATION = 1846;

    private Context context;
    private List<Comment> list;
    private AppDatabase database;
    /**
     * Null while nothing is loaded; startMediaPlayer creates it and releaseMediaPlayer nulls it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Holder that currently shows playingPosition, or null once that row has been recycled off
     * screen; the ticks write into its views.
     */
    private CommentVoiceViewHolder playingHolder;
    private Handler uiUpdateHandler;
    /**
     * Adapter position of the comment being played, or -1, which equals RecyclerView.NO_POSITION,
     * when none is.
     */
    private int playingPosition;


    /**
     * Each tick reads the player's current position in milliseconds, writes it into the playing
     * holder and schedules its own next run. The bar therefore moves 8 times a second and the
     * label once a second, until updateNonPlayingView or a paused updatePlayingView removes the
     * pending messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_DURATION:
                playingHolder.duration.setText(General.secondToCountDown(mediaPlayer.getCurrentPosition()));
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
                return false;
            case MSG_UPDATE_SEEK_BAR:
                playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 125);
                return true;

            default:
                return false;
        }
    }

    /**
     * The playing row's views are reset first, while playingHolder still points at it, and then
     * the player is freed. It runs on completion and from stopPlayer, and needs mediaPlayer to be
     * non-null.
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
     * Only the playing holder has ticks queued, so messages are removed for it alone; any holder
     * passed in is set to the idle look: disabled bar at 0, the played icon and "00:00".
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

    CommentsAdapter(Context ctx, List<Comment> list) {
        this.context = ctx;
        this.list = list;
        database = DbService.DB(ctx);

        // Handler(this) attaches to the looper of the thread that builds the adapter, so ticks run
        // on that thread and touch views there.
        uiUpdateHandler = new Handler(this);
        playingPosition = -1;


    }


    /**
     * The holder stays null for any view type other than 1 to 3, but getItemViewType only ever
     * returns those.
     */
    @NonNull
    @Override
    public BasicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BasicViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // 1 = voice, 2 = text, 3 = image
        if (viewType == 1) {
            view = inflater.inflate(R.layout.comment_layout_voice, parent, false);
            holder = new CommentVoiceViewHolder(view);

        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.comment_layout_text, parent, false);
            holder = new CommentTextViewHolder(view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.comment_layout_image, parent, false);
            holder = new CommentImageViewHolder(view);
        }


        return holder;
    }

    /**
     * An image takes priority over a voice note, so a comment with both imageOnline and
     * voiceOnline set becomes an image row (3). A comment with neither becomes a text row (2).
     */
    @Override
    public int getItemViewType(int position) {
        Comment comment = list.get(position);

        int type = 2;
        if (comment.imageOnline != null) {
            type = 3;
        } else if (comment.voiceOnline != null) {
            type = 1;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull BasicViewHolder holder, int position) {

        // The author is read from the local database on every bind, on the calling thread.
        String ago = DateUtil.getAgo(list.get(position).date);
        Member member = database.getMemberDAO().getMember(list.get(position).memberId);
        Localstorage storage = new Localstorage(context);
        // The stored user id is compared with the comment's memberId to decide whose comment this
        // is.
        int userId = storage.getInt("user_id");
        // Own comments are indented 80 px from the left and tinted, others from the right; padding
        // and tint are set on both branches so a recycled view never keeps the other side's look.
        if (userId == list.get(position).memberId) {
            holder.itemView.setPadding(80,0,0,0);
            CardView cardView = holder.itemView.findViewById(R.id.comment_item_card);
            cardView.setCardBackgroundColor(Color.parseColor("#dcf8c5"));

        } else {
            holder.itemView.setPadding(0,0,80,0);
            ((CardView) holder.itemView.findViewById(R.id.comment_item_card)).setCardBackgroundColor(Color.WHITE);
        }
        // The holder's own view type is the one fixed when onCreateViewHolder built it, so each
        // cast below matches the concrete holder class.
        switch (holder.getItemViewType()) {
            case 1:
                CommentVoiceViewHolder voiceViewHolder = (CommentVoiceViewHolder) holder;

                voiceViewHolder.memberName.setText(member.getName());
                voiceViewHolder.memberName.setOnClickListener(v -> {
                    gotoProfile(member);

                });
                if (member.photo != null) {
                    Glide.with(context).load(member.photoOffline).into(voiceViewHolder.memberImage);
                } else {
                    Glide.with(context).load(R.drawable.user).into(voiceViewHolder.memberImage);

                }
                voiceViewHolder.ago.setText(ago);

                // Binding the playing position reattaches playingHolder to whichever holder now
                // shows it, so the ticks follow the row. For example, if position 4 plays, scrolls
                // away and back, onViewRecycled clears the holder and this rebind restores it and
                // reschedules the ticks. Every other row is reset because a reused holder may
                // still show old progress.
                if (position == playingPosition) {
                    playingHolder = voiceViewHolder;
                    updatePlayingView();
                } else if (holder != null) {
                    updateNonPlayingView(voiceViewHolder);
                }
                if (position == playingPosition) {
                    // The playing row keeps the icon that updatePlayingView gave it.
                } else if (!list.get(position).isVoicePlayed()) {
                    Glide.with(context).load(R.drawable.play_32).into(voiceViewHolder.playButton);

                } else {
                    Glide.with(context).load(R.drawable.played_32).into(voiceViewHolder.playButton);
                }

                break;
            case 2:
                CommentTextViewHolder textViewHolder = (CommentTextViewHolder) holder;
                textViewHolder.memberName.setText(member.getName());
                textViewHolder.memberName.setOnClickListener(v -> {
                    gotoProfile(member);

                });
                textViewHolder.commentText.setText(list.get(position).text);
                textViewHolder.ago.setText(ago);
                break;
            case 3:
                CommentImageViewHolder imageViewHolder = (CommentImageViewHolder) holder;
                imageViewHolder.memberName.setText(member.getName());
                imageViewHolder.memberName.setOnClickListener(v -> {
                    gotoProfile(member);

                });
                Glide.with(context).load(list.get(position).imageOffline).into(imageViewHolder.image);
                imageViewHolder.ago.setText(ago);
                break;
            default:
                break;
        }
    }

    /**
     * When the row showing the playing comment is recycled, its ticks stop and playingHolder is
     * cleared so that they never write into a holder reused for another comment. The player itself
     * keeps running.
     */
    @Override
    public void onViewRecycled(BasicViewHolder holder) {
        super.onViewRecycled(holder);
        if (playingPosition != RecyclerView.NO_POSITION && playingPosition == holder.getAdapterPosition() && holder instanceof CommentVoiceViewHolder) {
            updateNonPlayingView(playingHolder);
            playingHolder = null;
        }
    }

    /**
     * Needs both playingHolder and mediaPlayer set. The bar's maximum is the track length in
     * milliseconds, so a progress value is also a valid seekTo position. Both ticks are scheduled
     * while the player is playing, and both are cancelled while it is paused.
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

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the profile screen start from a context that may not be an
     * Activity.
     */
    private void gotoProfile(Member member) {

        int memberId = member.getId();
        Intent intent = new Intent(context, ProfileView.class);
        intent.putExtra("memberId", memberId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class CommentTextViewHolder extends BasicViewHolder {
        TextView memberName;

        TextView commentText;
        TextView ago;

        CommentTextViewHolder(@NonNull View itemView) {
            super(itemView);
            memberName = (TextView) itemView.findViewById(R.id.comment_voice_username);
            commentText = (TextView) itemView.findViewById(R.id.comment_text);
            ago = (TextView) itemView.findViewById(R.id.comment_text_ago);

        }
    }

    public class CommentVoiceViewHolder extends BasicViewHolder implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        TextView memberName;
        TextView duration;
        TextView ago;
        ImageButton playButton;
        SeekBar seekBar;
        CircleImageView memberImage;

        CommentVoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            memberName = (TextView) itemView.findViewById(R.id.comment_voice_username);
            duration = (TextView) itemView.findViewById(R.id.comment_voice_duration);
            ago = (TextView) itemView.findViewById(R.id.comment_voice_ago);
            playButton = (ImageButton) itemView.findViewById(R.id.comment_voice_play);
            seekBar = (SeekBar) itemView.findViewById(R.id.comment_voice_seekbar);
            memberImage = (CircleImageView) itemView.findViewById(R.id.comment_voice_user_image);
            playButton.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);

        }

        /**
         * Tapping the row that is already playing toggles between pause and resume. Tapping any
         * other row first releases the old player and resets its row, then starts this comment's
         * local file. The last step syncs the icon and ticks, and it is skipped when
         * startMediaPlayer left no player.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == playingPosition) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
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
                playingHolder = this;
                startMediaPlayer(list.get(playingPosition).voiceOffline, list.get(playingPosition).id);
            }

            if (mediaPlayer != null) updatePlayingView();
        }

        /**
         * Only drags by the user seek. The ticks' own setProgress calls also arrive here, with
         * fromUser false, and must not move the player.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }
    }

    public class CommentImageViewHolder extends BasicViewHolder {


        public TextView memberName;


        public TextView ago;


        public ImageView image;

        CommentImageViewHolder(@NonNull View itemView) {
            super(itemView);
            memberName = (TextView) itemView.findViewById(R.id.comment_voice_username);
            ago = (TextView) itemView.findViewById(R.id.comment_image_ago);
            image = (ImageView) itemView.findViewById(R.id.comment_image);
            image.setOnClickListener(v -> {
                Intent i = new Intent(context, SingleImageViewerActivity.class);
                // The position is read when the image is clicked, so it matches the comment the
                // holder shows at that moment.
                i.putExtra("imageUri", list.get(getAdapterPosition()).imageOffline);
                i.putExtra("from-file", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            });
        }



    }

    /**
     * MediaPlayer.create returns null when the file cannot be opened, so the next call throws. The
     * catch then clears playingPosition and shows a toast. On success, the completion listener
     * releases everything and the comment is marked played, which makes its idle icon the played
     * one on the next bind.
     */
    private void startMediaPlayer(String voice, int commentID) {

        try {
            Uri uri = Uri.parse(voice);

            mediaPlayer = MediaPlayer.create(context, uri);
            mediaPlayer.setOnCompletionListener(mp -> {
                releaseMediaPlayer();
            });
            mediaPlayer.start();
            database.getCommentDAO().updateVoicePlayed(commentID);
        } catch (Exception e) {
            e.printStackTrace();
            playingPosition = -1;

            Toast.makeText(context, "Waiting for download", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Does nothing when no player exists.
     */
    void stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }

    /**
     * Common supertype that lets one adapter return its three kinds of holder.
     */
    class BasicViewHolder extends RecyclerView.ViewHolder {

        public BasicViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
