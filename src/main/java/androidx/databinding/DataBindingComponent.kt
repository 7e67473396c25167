package androidx.databinding

/** Made by the data-binding compiler in an app; this one has no binding adapters. */
interface DataBindingComponent
