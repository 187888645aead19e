package streak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.fragment.streak.StreakRewardActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The streak: how many days in a row the app has been opened ("streakCount", counted on the day
 * stored as "streakDate"), with a button to share it as a card.
 */
public class StreakFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streak, container, false);
        int streak = countToday(requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE));
        ((TextView) view.findViewById(R.id.streakCount)).setText(getResources().getQuantityString(R.plurals.streak_days, streak, streak));
        view.findViewById(R.id.streakShare).setOnClickListener(v ->
                startActivity(new Intent(getContext(), StreakRewardActivity.class).putExtra("writerPageCount", streak)));
        return view;
    }

    /** Counts today: the streak goes on from yesterday, stays on the same day, else starts at 1. */
    static int countToday(SharedPreferences prefs) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String today = day.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String last = prefs.getString("streakDate", "");
        int streak = last.equals(today) ? prefs.getInt("streakCount", 1)
                : last.equals(day.format(calendar.getTime())) ? prefs.getInt("streakCount", 0) + 1 : 1;
        prefs.edit().putString("streakDate", today).putInt("streakCount", streak).apply();
        return streak;
    }
}
