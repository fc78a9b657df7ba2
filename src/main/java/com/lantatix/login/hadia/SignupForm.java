package com.lantatix.login.hadia;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What signup steps two to four share: spinners whose items stand for ids, and a step's payload of
 * field texts and chosen ids.
 */
class SignupForm {
    /** The ids behind each spinner, in the order of its items. */
    final Map<Spinner, List<Integer>> ids = new HashMap<>();

    /**
     * Records the ids under the spinner before showing the names, so item i stands for
     * idList.get(i). Both lists must match in length and order. Filling the same spinner again
     * replaces its ids.
     */
    void fill(Spinner spinner, List<Integer> idList, List<String> names) {
        ids.put(spinner, idList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** The texts and chosen ids under their keys, or null after a toast when one is empty. */
    Map<String, Object> payload(TextView[] fields, String[] keys, Spinner[] spinners, String[] idKeys) {
        Map<String, Object> payload = new HashMap<>();
        // fields pair with keys by index, and spinners pair with idKeys the same way.
        for (int i = 0; i < fields.length; i++) {
            payload.put(keys[i], fields[i].getText().toString());
        }
        // A spinner without items (masters not loaded) counts as an empty field.
        for (int i = 0; i < spinners.length; i++) {
            int position = spinners[i].getSelectedItemPosition();
            // A selected position indexes the ids recorded by fill for that spinner.
            payload.put(idKeys[i], position < 0 ? "" : ids.get(spinners[i]).get(position));
        }
        // Chosen ids are Integers and never equal "", so only an empty text or a spinner without
        // items matches here.
        if (payload.containsValue("")) {
            // spinners must hold at least one entry, since its context shows the toast.
            Toast.makeText(spinners[0].getContext(), "Fill out all fields", Toast.LENGTH_SHORT).show();
            return null;
        }
        return payload;
    }
}
