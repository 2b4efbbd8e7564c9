/*
 * Builds a store dialog listing every pig level from 1 to the configured maximum. Each level is
 * marked disabled or unlocked and priced from levelConfig's max value. Callers assign levelConfig
 * and callback before show(). onViewCreated creates the PigAdapter, and a later show() refreshes
 * it, both feeding it buildItems() along with the config and callback. calculateReward chooses
 * between a coin price and a level-based value by how close each level sits to the max.
 */
package com.cyvovia.normetec.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import app.normetec.config.GameConfigReader;
import app.normetec.config.PigLevelInfo;
import app.list.TypedItem;
import app.pig.LevelConfig;
import app.pig.SoundManager;
import app.store.pig.PigAdapter;
import app.store.pig.StorePig;

import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.yqs.cn.jsb.R;

import java.util.ArrayList;
import java.util.List;

public class StoreDialogFragment extends BaseDialogFragment{

    public PigAdapter adapter;
    public ShowCallback callback;
    public LevelConfig levelConfig;
    @Override
    public int getLayoutId() {
        return R.layout.store_dialog_fragment;
    }

    /**
     * Requires levelConfig to be set. Example with max value 7: levels 1–5 are enabled and 6–7
     * disabled, and all levels up to 7 are unlocked.
     */
    public List<TypedItem> buildItems() {
        List<TypedItem> items = new ArrayList<>();
        for (int i = 1; i <= GameConfigReader.getInstance().getMaxLevel(); i++) {
            PigLevelInfo temp = GameConfigReader.getInstance().getPigInfo(i);
            final boolean disable;
            // With a max value of 4 or less, only level 1 stays enabled.
            if (levelConfig.getMaxValue() <= 4) {
                disable = (i != 1);
            } else {
                disable = (i > (levelConfig.getMaxValue() - 2));
            }
            final boolean isUnLock = i <= levelConfig.getMaxValue();
            Pair<Integer, Double> reward = calculateReward(i, levelConfig.getMaxValue());
            final StorePig storePig = new StorePig(temp.getIconRes(), i, temp.getName(), reward.first, reward.second, disable, isUnLock);
            TypedItem item = new TypedItem<>(storePig, 0);
            items.add(item);
        }
        return items;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
                SoundManager.getInstance().playCoinSound();
            }
        });

        RecyclerView levelRecyclerVew = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        levelRecyclerVew.setLayoutManager(layoutManager);

        adapter = new PigAdapter();
        adapter.setStore(levelConfig);
        adapter.setDialogCallback(callback);
        adapter.setItems(buildItems());
        levelRecyclerVew.setAdapter(adapter);
    }

    /**
     * Returns (type, reward). Type 2 pairs with the level's coin price, and type 1 with a
     * getLevel() value. Example with maxLevel 8: border is 5, so levels 1–4 give type 2 coin
     * prices, level 5 gives type 1 with level 6's getLevel() halved, and levels 6 and up give type
     * 1 with their own getLevel().
     */
    public static Pair<Integer, Double> calculateReward(int index, int maxLevel) {
        //return type
        int type = 1;
        double reward;
        if (maxLevel <= 4) {
            reward = GameConfigReader.getInstance().getPigInfo(index).getCoinPrice();
            type = 2;
        } else {
            int border = maxLevel - 3;
            if (index < border){
                reward = GameConfigReader.getInstance().getPigInfo(index).getCoinPrice();
                type = 2;
            } else if (index == border){
                //maxLevel - 2
                reward = GameConfigReader.getInstance().getPigInfo(index + 1).getLevel() / 2;
            } else {
                reward = GameConfigReader.getInstance().getPigInfo(index).getLevel();
            }
        }
        return new Pair<>(type, reward);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (levelConfig == null) {
            // buildItems dereferences levelConfig, so showing without it is refused before any
            // work is done.
            throw new AssertionError("before call show() , you should call setDataOffer() first ");
        }

        // adapter is null until onViewCreated has run. On a repeat show, this rebuilds the rows
        // for the current levelConfig and callback.
        if (adapter != null) {
            adapter.setStore(levelConfig);
            adapter.setDialogCallback(callback);
            adapter.setItems(buildItems());
        }
        SoundManager.getInstance().playCoinSound();
        return super.show(transaction, tag);
    }


    /**
     * Passed to PigAdapter through setDialogCallback in both onViewCreated and show().
     */
    public interface ShowCallback{

        FragmentManager getFragmentManager();

        void onIndexSelected(int index);

    }
}
