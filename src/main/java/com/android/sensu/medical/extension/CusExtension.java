/*
 * Chat extension that offers the photo and take-photo plugins, in that order, for private and
 * group conversations, and no plugins for any other type. It does not call the default module, so
 * the default plugins are dropped.
 */
package com.android.sensu.medical.extension;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CusExtension extends DefaultExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        if (conversationType.equals(Conversation.ConversationType.PRIVATE) ||
                conversationType.equals(Conversation.ConversationType.GROUP)) {
            pluginModules.add(new PhotoPlugin());
            pluginModules.add(new TakePhotoPlugin());
        }
        return  pluginModules;
    }
}
