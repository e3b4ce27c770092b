package com.zenravik.piccropper.logic

import androidx.lifecycle.ViewModel

/**
 * Scoped to the activity that [PicOperation.initialize] was given, so it outlives that activity's
 * configuration changes.
 */
class PicOperationViewModel : ViewModel()
