/*
 * Shows the not-available layout instead of a tab's content and turns its single button into a
 * shortcut to BuyActivity.
 */
package fr.drarinex.wiflix.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.drarinex.wiflix.BuyActivity;
import fr.drarinex.wiflix.databinding.FragmentNotAvailableBinding;

/**
 * Stands in the favourites tab of the free licence; its button opens the unlock screen.
 */
public class NotAvailableFragment extends Fragment {

    /**
     * Takes no arguments, so every instance is the same.
     */
    public static NotAvailableFragment newInstance() {
        return new NotAvailableFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentNotAvailableBinding binding = FragmentNotAvailableBinding.inflate(inflater, container, false);
        // getContext() is read at click time, when the fragment is attached to its activity, and
        // the purchase screen is started from there.
        binding.uiBtnBuy.setOnClickListener(v -> startActivity(new Intent(getContext(), BuyActivity.class)));
        return binding.getRoot();
    }
}
