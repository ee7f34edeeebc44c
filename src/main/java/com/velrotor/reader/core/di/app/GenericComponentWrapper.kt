/*
 * Keeps one component per Application in a weak map and creates it on first request under a lock,
 * so all callers with the same application share one KioskRepository. inject hands that repository
 * to a grid fragment through its members injector.
 */
package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment_MembersInjector
import java.util.WeakHashMap

/**
 * The app's dependency component: one per application, holding the objects that it injects.
 */
class GenericComponentWrapper private constructor() {
    val kioskRepository = KioskRepository()

    fun inject(fragment: KioskGridFragment) {
        KioskGridFragment_MembersInjector.injectKioskRepository(fragment, kioskRepository)
    }

    companion object {
        /**
         * Weak keys let an application that is gone be dropped together with its component.
         */
        private val components = WeakHashMap<Application, GenericComponentWrapper>()

        @Synchronized
        fun getComponent(application: Application): GenericComponentWrapper =
                components.getOrPut(application) { GenericComponentWrapper() }
    }
}
