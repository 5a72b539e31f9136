package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the push token service (Play services don't run here, so FirebaseMessaging's own
 * token request fails). Registered in the manifest's ComponentDiscoveryService, it gives
 * FirebaseMessaging the instance-id component it asks first: this install's id and push token,
 * made once and kept in the app's preferences until the token is deleted.
 */
public class InstanceIdRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(Context.class))
                .factory(container -> new InstanceId(container.get(Context.class)))
                .build());
    }

    static class InstanceId implements FirebaseInstanceIdInternal {

        private final SharedPreferences store;

        InstanceId(Context context) {
            store = context.getSharedPreferences("push_instance_id", Context.MODE_PRIVATE);
        }

        @Override
        public synchronized String getId() {
            return made("id");
        }

        @Override
        public synchronized String getToken() {
            return made("token");
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            store.edit().remove("token").apply();
        }

        /**
         * This body is empty, so listeners are never told of the token that getToken makes after
         * deleteToken. The library calls them with each new token.
         */
        @Override
        public void addNewTokenListener(NewTokenListener listener) {
        }

        private String made(String key) {
            String value = store.getString(key, null);
            if (value == null) {
                value = UUID.randomUUID().toString();
                store.edit().putString(key, value).apply();
            }
            return value;
        }
    }
}
