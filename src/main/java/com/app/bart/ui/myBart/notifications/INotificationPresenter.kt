/*
 * Presenter contract for notifications, adding nothing beyond the base presenter.
 */
package com.app.bart.ui.myBart.notifications

import com.app.bart.ui.base.IBasePresenter

interface INotificationPresenter: IBasePresenter {
}
