package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议举手列表Adapter
 */
public class HandUpListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The adapter keeps its own list. setPojoList copies entries into it rather than holding the
     * caller's list.
     */
    private List<ParticipantPojo> pojoList = new ArrayList<>();
    HandUpItemListener listener;

    @Override
    public int getItemCount() {
        List<ParticipantPojo> pojo = pojoList;
        return pojo == null ? 0 : pojo.size();
    }

    public void removePojo(ParticipantPojo pojo) {
        Logger.info("HandupListAdapter", "deletePojo");
        if (pojo == null) {
            Logger.error("HandupListAdapter", "deletePojo pojo is null>error!");
            return;
        }

        // Rows are matched by code, not by identity. Only the first match is removed; with no
        // match the list is left unchanged.
        String code = pojo.getCode();
        int l = 0;
        int p = pojoList.size();
        while (true) {
            if (l >= p) {
                p = -1;
                break;
            }
            if (code.equals(pojoList.get(l).getCode())) {
                p = l;
                break;
            }
            l++;
        }

        if (p != -1) {
            pojoList.remove(p);
            // Only the removed row is notified, and the rows after it shift up by one position.
            notifyItemRemoved(p);
        }
    }

    public void setListener(HandUpItemListener listener) {
        this.listener = listener;
    }

    public void removeAll(List<ParticipantPojo> pojos) {
        Logger.info("HandupListAdapter", "deleteAll");
        if (!CollectionUtil.isListNotEmpty(pojos)) {
            Logger.error("HandupListAdapter", "deleteAll list is null>error!");
            return;
        }
        // Removal relies on ParticipantPojo equality. Passing getPojoList() itself empties the
        // list, and many rows may go, so the whole list is refreshed.
        pojoList.removeAll(pojos);
        notifyDataSetChanged();
    }

    public HandUpListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflator = LayoutInflater.from(this.context).inflate(R.layout.item_handup_list, parent, false);
        return new HandUpViewHolder(inflator);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HandUpViewHolder) holder).bind(pojoList.get(position), position);
    }

    /**
     * Clears the list, then copies the entries in. Null or empty input leaves an empty list. The
     * caller must notify the change.
     */
    public void setPojoList(List<ParticipantPojo> pojos) {
        pojoList.clear();
        if (CollectionUtil.isListNotEmpty(pojos)) {
            pojoList.addAll(pojos);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ParticipantPojo> getPojoList() {
        return pojoList;
    }

    class HandUpViewHolder extends RecyclerView.ViewHolder {
        final HandUpListAdapter adapter = HandUpListAdapter.this;
        private AvatarImageView avatarView;
        private TextView nameView;
        private TextView refuseButton;
        private TextView agreeButton;

        public HandUpViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_participant_name);
            refuseButton = itemView.findViewById(R.id.btn_refuse);
            agreeButton = itemView.findViewById(R.id.btn_agree);
        }

        /**
         * A null pojo leaves the row showing whatever it held before. Listeners are replaced on
         * every bind, so a recycled row always acts on its current pojo.
         */
        public void bind(ParticipantPojo pojo, int position) {
            if (pojo == null) {
                return;
            }
            // The default head drawable is passed for both placeholder slots.
            ImageLoader.loadWithPlaceholder(avatarView, pojo.getAvatar(), 0, 0, HandUpListAdapter.this.context.getResources().getDrawable(R.drawable.ic_account_default_head), HandUpListAdapter.this.context.getResources().getDrawable(R.drawable.ic_account_default_head));
            nameView.setText(pojo.getNameExpandInParticipantList());
            refuseButton.setOnClickListener(new RefuseClickListener(this, pojo));
            agreeButton.setOnClickListener(new AgreeClickListener(this, pojo));
        }
    }

    public interface HandUpItemListener {
        void onRefuseClicked(ParticipantPojo pojo);

        void onAgreeClicked(ParticipantPojo pojo);
    }
}
