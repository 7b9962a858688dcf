// Stand-in for the app's MVP types.
package com.yy.mobile.mvp

interface MvpView

interface MvpPresenter<V : MvpView>
