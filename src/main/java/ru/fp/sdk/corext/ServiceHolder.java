package ru.fp.sdk.corext;

/**
 * Gathers the shared services; all fields are final.
 */
public final class ServiceHolder {
 public final ContextProvider repository;
 public final Logger2 logger;
 public final Clock clock;
 public final StateHolder storage;
 public final Network2 network;
 public final Cache cache;
 public final ConnectionGuard scheduler;
 public final LazyValues.Holder lazyHelper$delegate;

 public ServiceHolder(ContextProvider repository, Logger2 logger, Clock clock, StateHolder storage, Network2 network, Cache cache, ConnectionGuard scheduler) {
   super();
   this.repository = repository;
   this.logger = logger;
   this.clock = clock;
   this.storage = storage;
   this.network = network;
   this.cache = cache;
   this.scheduler = scheduler;
   // Created last, so every field is already assigned when ServiceFactory receives this holder.
   this.lazyHelper$delegate = kotlin.d_2.b(new ServiceFactory(this));
 }
}
