/*
 * Lists the trophy characters whose bits are set in TROPHY_STATUS, each as a row with its name and
 * the egg drawable of its container type, and puts a summary in the header. The list and the
 * header text are rebuilt on every resume, so hatches made elsewhere show on return.
 */
package com.ralsavo.android.babyadopterspace;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;

import java.util.ArrayList;

/**
 * The trophy characters hatched so far, each with its egg, and the room where the egg lies.
 */
public class TrophyList extends MenuActivity {

    private ListView lvTrophies;
    private TextView lblStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trophylist);

        lvTrophies = findViewById(R.id.lvTrophies);
        View header = getLayoutInflater().inflate(R.layout.header_coin, lvTrophies, false);
        lblStatus = header.findViewById(R.id.lblStatus);
        // The shared header has a coin button. It is hidden here, so only the menu button acts.
        header.findViewById(R.id.imgViewCoin).setVisibility(View.GONE);
        header.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        lvTrophies.addHeaderView(header, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // Read as a long, so character ids can use up to 64 bits.
        long trophyStatus = Long.parseLong(settings.getString("TROPHY_STATUS", "0"));
        TrophyCharacter[] characters = MyApp.getConstants().getTrophyCharacterList();
        ArrayList<Item> hatched = new ArrayList<>();
        for (TrophyCharacter character : characters)
            if ((trophyStatus & character.getId()) != 0)
                hatched.add(new Item(0, character.getName(), 0, GenericLocation.getEggResId(this, character.getContainerType())));

        int eggLocationId = GenericLocation.getEggLocationId(settings);
        // The header text is set only when some location matches the egg's location id; otherwise
        // it keeps its previous text.
        for (Location location : MyApp.getConstants().getLocationList())
            if (location.getId() == eggLocationId)
                lblStatus.setText(String.format(getString(R.string.trophystatus), hatched.size(), characters.length, getString(location.getNameResId())));

        // -1 sets every bit, so each row shows as owned.
        lvTrophies.setAdapter(new ItemListAdapter(hatched.toArray(new Item[0]), -1));
    }
}
