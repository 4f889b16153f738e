/*
 * Maps adapter position 0 to the "All" chip and position n to topics[n - 1], and keeps the chosen
 * topics in selectedTopics. Each tap edits that list, redraws all chips and then calls exactly one
 * listener method: onAllClick when the list ends up empty, onTopicClick otherwise.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;

/**
 * Topic chips: "All" first, then one per topic. A topic chip toggles that topic in the selection
 * and hands the selection on; "All", or taking the last topic out, clears it.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    public interface TopicListener {
        void onAllClick();

        void onTopicClick(ArrayList<String> selectedTopics, int position);
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public TextView topicText;

        public TopicViewHolder(View view) {
            super(view);
            topicText = view.findViewById(R.id.txt_topic);
        }
    }

    private final Context context;
    private final ArrayList<String> topics;
    /**
     * Holds the topics in the order they were chosen. "All" shows as selected exactly when this
     * list is empty.
     */
    private final ArrayList<String> selectedTopics = new ArrayList<>();
    private final TopicListener listener;

    public TopicAdapter(Context context, ArrayList<String> topics, TopicListener listener) {
        this.context = context;
        this.topics = topics;
        this.listener = listener;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        boolean selected;
        if (position == 0) {
            holder.topicText.setText(R.string.topic_all);
            selected = selectedTopics.isEmpty();
        } else {
            holder.topicText.setText(topics.get(position - 1));
            selected = selectedTopics.contains(topics.get(position - 1));
        }
        holder.topicText.setSelected(selected);
        // The position is read at tap time, not bind time, so the chip still maps to the right
        // topic after the list moves.
        holder.itemView.setOnClickListener(v -> onChipClick(holder.getAdapterPosition()));
    }

    private void onChipClick(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        if (position > 0) {
            String topic = topics.get(position - 1);
            // remove returns false when the topic was not chosen, so one tap adds it and the next
            // takes it out. With topics [Cats, Dogs], a tap at position 2 toggles Dogs.
            if (!selectedTopics.remove(topic)) {
                selectedTopics.add(topic);
            }
        } else {
            selectedTopics.clear();
        }
        notifyDataSetChanged();
        if (selectedTopics.isEmpty()) {
            listener.onAllClick();
        } else {
            // The listener gets a copy, so later toggles here do not change a list it kept, and
            // its own edits do not reach selectedTopics.
            listener.onTopicClick(new ArrayList<>(selectedTopics), position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the "All" chip.
        return topics.size() + 1;
    }
}
