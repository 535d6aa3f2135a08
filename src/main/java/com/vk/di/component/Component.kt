package com.vk.di.component

/**
 * A set of dependencies that a DI scope creates once and hands out.
 */
interface Component

/** Components that live as long as the application scope. */
interface AppComponent : Component

/** Components that live as long as one activity instance. */
interface ActivityComponent : Component

/** Components that outlive configuration changes of an activity. */
interface RetainedActivityComponent : Component

/** Components of a fragment's view scope. */
interface FragmentComponent : Component

/** Components that live as long as one fragment instance. */
interface ParentFragmentComponent : Component

/** Components that outlive configuration changes of a fragment. */
interface ViewFragmentComponent : Component
