/*
 * Empty view model that the session layout binds as sessionViewModel.
 */
package com.brisatix.cca.session

import androidx.lifecycle.ViewModel

class SessionViewModel : ViewModel()
