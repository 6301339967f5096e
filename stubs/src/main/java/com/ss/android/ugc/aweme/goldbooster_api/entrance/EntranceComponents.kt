// Stand-in for the host's bottom-tab entrance API: the parts of the tab entrance an operator can change.
package com.ss.android.ugc.aweme.goldbooster_api.entrance

enum class EntranceComponents { Icon, Lottie, Tips }
