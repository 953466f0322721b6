/*
 * Shows the signed-in VK account's avatar and name with an exit button, or a tappable prompt to
 * authorize when no account is signed in. The constructor inflates the layout, wires both click
 * handlers and calls updateLayout, which reads the account from the application's VKApi and
 * switches between the two sections. Logout refreshes the view directly. Other account changes
 * arrive through a broadcast receiver, which the owner must register and later unregister in
 * matching pairs.
 */
package com.sytatro.VKGroupContent.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.sytatro.vkapi.VKAccount;
import com.sytatro.vkapi.VKApi;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AccountInfoView extends LinearLayout
{
    protected LinearLayout needAuthorizeLayout; // Текст 'Авторизуйтесь в ВКонтакте'
    protected TextView needAuthTitleView;
    protected LinearLayout infoLayout;
    protected ImageView avatarImgView; // аватар
    protected TextView fioTextView; // Фамилия, Имя
    protected ImageButton exitButton; // кнопка Выйти

    protected VkAccountBroadcastReceiver broadcastVkAccount; // Приёмник широковещательных сообщений об авторизации-выходе ВКонтакте

    public AccountInfoView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.accountinfo, this);

        needAuthorizeLayout = findViewById(R.id.needAuthorizeLayout);
        needAuthTitleView = findViewById(R.id.needAuthTitleView);
        // The cast needs the view's context to be an Activity; any other context throws
        // ClassCastException when the prompt is tapped.
        needAuthorizeLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
        	            // Запускаем окно авторизации
                        Application.getInstance().getVKApi().showAuthActivity((Activity) getContext(), 0);
                    }
                }
        );

        infoLayout = findViewById(R.id.infoLayout);
        avatarImgView = findViewById(R.id.avatarImgView);
        fioTextView = findViewById(R.id.fioTextView);
        exitButton = findViewById(R.id.exitButton);
        exitButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // updateLayout runs right after logout so the view switches to the prompt
                        // without relying on a broadcast.
                        Application.getInstance().getVKApi().getVkAccount().logout(getContext());
                        updateLayout();
                    }
                }
        );

        // Sets the initial visibility from the account state as it is when the view is built.
        updateLayout();
    }

    public void updateLayout() {
        VKAccount vkAccount = Application.getInstance().getVKApi().getVkAccount();
        // Exactly one of the two sections is visible after each call.
        if (vkAccount.isAuthorized())
        {    // Аккаунт выбран - показываем аватар и ФИО, скрываем 'Авторизуйтесь в ВКонтакте'
            infoLayout.setVisibility(VISIBLE);
            needAuthorizeLayout.setVisibility(GONE);
            fioTextView.setText(vkAccount.getFullName()); // ФИО
            // A null or empty avatar URL falls back to the bundled default image, so an avatar
            // from an earlier account is not left in place.
            if (vkAccount.getAvatarUrl() != null && vkAccount.getAvatarUrl().length() != 0) { // аватар
                ImageLoader.getInstance().displayImage(vkAccount.getAvatarUrl(), avatarImgView);
            } else {
            	avatarImgView.setImageResource(R.drawable.ava);
        	}
        }
        else
        {   // Аккаунт ещё не выбран - показываем 'Авторизуйтесь в ВКонтакте'
            infoLayout.setVisibility(GONE);
            needAuthorizeLayout.setVisibility(VISIBLE);
        }
    }


    /** Регистрируем BroadcastReceiver's */
    public void registerBroadcastReceivers() {
        // The null check makes repeated calls a no-op, so the receiver is registered at most once
        // until unRegisterBroadcastReceivers clears it.
        if (broadcastVkAccount == null) {
            IntentFilter intentFilter = new IntentFilter(VKApi.BROADCASTNAME_VKACCOUNT_UPDATED);
            broadcastVkAccount = new VkAccountBroadcastReceiver();
            this.getContext().registerReceiver(broadcastVkAccount, intentFilter);
        }
    }

    /** Снимаем регистрацию BroadcastReceiver's */
    public void unRegisterBroadcastReceivers() {
        if (broadcastVkAccount != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // null check and the reset below keep a second call from reaching this line.
            this.getContext().unregisterReceiver(broadcastVkAccount);
            // Clearing the field lets a later registerBroadcastReceivers call create and register
            // a fresh receiver.
            broadcastVkAccount = null;
        }
    }
    /** BroadcastReceiver - VKAccount обновлён */
    public class VkAccountBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any account-updated broadcast simply re-reads the account; the intent's extras are
            // not used.
            updateLayout();
        }
    }
}
