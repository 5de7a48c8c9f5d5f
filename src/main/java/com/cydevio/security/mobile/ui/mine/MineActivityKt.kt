package com.cydevio.security.mobile.ui.mine
