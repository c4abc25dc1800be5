/*
 * Lists games in a vertical RecyclerView, and a button on each row either launches that game or,
 * when it is not installed, passes its package name to AppUtils.rateNow. initView must run before
 * initData, because initData attaches the adapter to the RecyclerView looked up there. The list
 * comes from GoatHttpApi.getPlayingGameList, whose success callback replaces the adapter's data.
 * The click listener later reads the row's Game back from that same data by position.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.ucenter.bean.Game;
import com.velsavik.sdk.ucenter.bean.GameList;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.utils.AppUtils;
import com.velsavik.sdk.ucenter.widget.adapter.GameListAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * 游戏
 */
public class GameTabPageFgt extends BaseFgt {

    private RecyclerView mRcvGames;
    /**
     * The click listener casts entries of this adapter's data to Game, so the data source must
     * hold only Game objects.
     */
    private GameListAdapter mAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_fgt_tab_games;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        mRcvGames = findViewById(R.id.rcv_game_list, RecyclerView.class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRcvGames.setLayoutManager(layoutManager);
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        mAdapter = new GameListAdapter();
        mRcvGames.setAdapter(mAdapter);
        GameListAdapter.OnItemClickListener onItemClickListener = new GameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, GameListAdapter.ViewName viewName, int position) {
                // Only the row's button launches anything; a tap elsewhere on the row is just
                // logged.
                if (viewName.equals(GameListAdapter.ViewName.BUTTON)) {
                    Game game = (Game) mAdapter.getDataSources().get(position);
                    respondStart(v, game);
                } else if (viewName.equals(GameListAdapter.ViewName.ITEM)) {
                    Log.d("VelsaVik", "列表项被点击");
                }
            }

        };
        mAdapter.setOnItemClickListener(onItemClickListener);
        // A null response or a null games list leaves the adapter's current data in place.
        GoatHttpApi.getPlayingGameList(activity, new GoatIDispatcherSuccess<GameList>() {
            @Override
            public void onSuccess(String eventName, GameList data) {
                if (data != null && data.games != null) {
                    mAdapter.setDataSources(data.games);
                }
            }
        }, new TypeToken<Resp<GameList>>() {
        });
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The game's app id is used as an Android package name, and an empty one makes the tap do
     * nothing. FLAG_ACTIVITY_NEW_TASK lets startActivity work from the view's context even when
     * that context is not an activity.
     */
    private void respondStart(View v, Game game) {
        String packageName = game.getAppId();
        Context context = v.getContext();
        if (!TextUtils.isEmpty(packageName)) {
            if (AppUtils.checkPackInfo(context, packageName)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                AppUtils.rateNow(context, packageName);
            }
        }
    }
}
