/*
 * Applies setting changes sent from the phone to the watch's stored preferences. The only
 * recognised key is the pager's notify-on-phone-disconnect flag; other paths and keys are ignored.
 */
package com.draratro.smallwearables.wear.services;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.models.AppSettingDto;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;

public class AppSettingsService extends WearService {

    @Override
    public String getPath() {
        return Constants.MessagePaths.AppSettings.Base;
    }

    @Override
    public void handleMessage(MessageContext messageContext) {
        if (messageContext.getPath().equals(Constants.MessagePaths.AppSettings.Set)) {
            AppSettingDto settingDto = (AppSettingDto) messageContext.getData();
            if (Constants.AppSettings.Pager.NotifyOnPhoneDisconnect.equals(settingDto.getKey())) {
                // Loading before setting and saving afterwards writes the flag back to storage,
                // where the watch's disconnect handler reads it again with Preferences.load.
                Preferences.load(messageContext.getServiceContext());
                Preferences.Pager.setNotifyOnPhoneDisconnect(settingDto.getBooleanValue());
                Preferences.save(messageContext.getServiceContext());
            }
        }
    }
}
