// Stand-in for Firebase Installations' component registrar (see FirebaseInstallations): the
// manifest's ComponentDiscoveryService names it, and it gives each FirebaseApp the installations
// component that Firebase Messaging requires.
package com.google.firebase.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FirebaseInstallationsRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstallationsApi.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseInstallations(container.get(FirebaseApp.class)))
                .build());
    }
}
