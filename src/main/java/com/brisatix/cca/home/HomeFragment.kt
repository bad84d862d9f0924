/*
 * Home screen that turns taps, recorded as LiveData flags in HomeViewModel, into callbacks set by
 * the host: onButtonPressed with codes 0 to 3, or onIapRequest for premium. On attach it builds
 * its services and runs the application updater. onCreateView inflates the layout, wires the
 * observers and shows the configured version. Each resume recolors the premium label by whether
 * premium access is granted.
 */
package com.brisatix.cca.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.brisatix.cca.R
import com.brisatix.cca.databinding.HomeFragmentBinding
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.ConfigurationService

import timber.log.Timber

class HomeFragment: Fragment() {

    private lateinit var allService: AllService

    private lateinit var configurationService: ConfigurationService

    private lateinit var binding: HomeFragmentBinding

    private lateinit var viewModel: HomeViewModel

    /**
     * Set by the host; when null, a tap only resets the flags. Codes: 0 start, 1 time settings, 2
     * media settings, 3 manual.
     */
    var onButtonPressed: ((button: Int) -> Unit)? = null

    var onIapRequest: (() -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d( "[Lifecycle] - HomeFragment:onAttach")
        // Runs before onCreateView and onResume, which both read configurationService.
        allService = AllService()
        configurationService = allService.configurationService(requireContext())
        allService.applicationUpdater(context).update()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Timber.d( "[Lifecycle] - HomeFragment:onCreateView")

        binding = DataBindingUtil.inflate(inflater, R.layout.home_fragment, container, false)

        // Scoped to the fragment, so the flags outlive a view rebuild; the viewLifecycleOwner
        // observers go with the view and get the current value when added again, which is why each
        // handler resets the flags after acting.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        binding.homeViewModel = viewModel

        viewModel.start.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                // Only true acts; the false written by navigationDone also reaches this observer
                // and is ignored. Example: a start tap invokes onButtonPressed(0), then all five
                // flags become false.
                if (b == true) {
                    onButtonPressed?.invoke(0)
                    viewModel.navigationDone()
                }
            }
        })

        viewModel.timeSettings.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b == true) {
                    onButtonPressed?.invoke(1)
                    viewModel.navigationDone()
                }
            }
        })

        viewModel.mediaSettings.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b == true) {
                    onButtonPressed?.invoke(2)
                    viewModel.navigationDone()
                }
            }
        })

        viewModel.manual.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b == true) {
                    onButtonPressed?.invoke(3)
                    viewModel.navigationDone()
                }
            }
        })

        viewModel.premium.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b == true) {
                    onIapRequest?.invoke()
                    viewModel.navigationDone()
                }
            }
        })

        // Set once per view and not refreshed on resume.
        binding.versionLabel.text = configurationService.configVersion()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Timber.d( "[Lifecycle] - HomeFragment:onResume")
        updateDisplay()
    }

    /**
     * Checked on every resume, so a premium change made while the fragment was paused shows when
     * it returns.
     */
    private fun updateDisplay() {

        if (configurationService.isPremiumAccessGranted()) {
            binding.premiumLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.premiumColor))
        } else {
            binding.premiumLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.baseColor))
        }

    }

}
