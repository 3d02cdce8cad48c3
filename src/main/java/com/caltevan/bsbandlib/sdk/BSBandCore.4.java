package com.caltevan.bsbandlib.sdk;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.SystemClock;

import com.caltevan.bsbandlib.cmd.Logger;
import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Every listener result is delivered through mainHandler.post, never by a direct call from the
 * executor or the caller.
 */
public class BSBandCore {

	static final int FLAG_ENABLED = 1;
	// placeholder key bytes
	static final byte[] CIPHER_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	static UUID serviceUuid = null;
	static UUID notifyCharUuid = null;
	static UUID writeCharUuid = null;
	static UUID notifyCharUuid2 = null;

	private BluetoothGatt gatt;
	
	private BluetoothGattCharacteristic notifyChar;

	/**
	 * getValue returns the byte held by the constant, which starts as CODE_NORMAL (0x00) for both
	 * modes.
	 */
	enum DeviceMode {
		MODE_NORMAL_CMD, MODE_REMOTE;
		final static byte CODE_RESERVED = (byte) 0x02;
		final static byte CODE_NORMAL = (byte) 0x00;
		final static byte CODE_REMOTE = (byte) 0x01;
		private byte code = CODE_NORMAL;

		byte getValue() {
			return this.code;
		}
	}

	Handler mainHandler;

	private BluetoothGattCallback gattCallback;

	/**
	 * Set to 1 only while getWeChatAddress waits on a characteristic read, and back to 0 after the
	 * wait.
	 */
	private int readMode = 0;
	private byte[] lastCmdBytes = null;
	
	ExecutorService executor;
	
	interface BSModifiyMissedCallInternalListener {
		void onModifiyMissedCall(final EnumCmdStatus status);
	}
	
	/**
	 * synchronized guards only the queuing; the mode check and the send run later on the executor,
	 * so they see the mode current at send time. Remote mode reports IN_REMOTE_MODE without
	 * sending.
	 */
	synchronized void modifyMissedCall(final int count, final BSModifiyMissedCallInternalListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}
				ArrayList<Byte> payload = new ArrayList<Byte>();
				payload.add((byte) 0xBB);
				payload.add((byte) 0x02);
				payload.add((byte) 0x00);
				payload.add((byte) 0x02);
				// The cast keeps the low 8 bits, and this count is not clamped: 300 is sent as 44
				// and -1 as 0xFF.
				payload.add((byte) count);

				CmdItem item = null;
				try {
					item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payload, 5000);
				} catch (final CmdException ex) {
					ex.printStackTrace();
					// Only the two exception types below post a status; any other type returns
					// without calling the listener. The other command methods follow the same
					// rule.
					switch (ex.getType()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							break;

						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							break;

						default:
							break;
					}
					return;
				}
				// A null result maps to DEVICE_NOT_CONNECTED, and a result that is not a success
				// maps to RECV_INFO_INCORRECT.
				if (null == item) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
				} else {
					if (item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
								}
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
					}
				}
			}
		});
	}
	
	interface BSModifiyUnreadSmsInternalListener {
		void onModifiyUnreadSms(final EnumCmdStatus status);
	}
	
	/**
	 * Same frame as modifyMissedCall except that the fourth byte is 0x04 instead of 0x02.
	 */
	synchronized void modifyUnreadSms(final int count, final BSModifiyUnreadSmsInternalListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}
				ArrayList<Byte> payload = new ArrayList<Byte>();
				payload.add((byte) 0xBB);
				payload.add((byte) 0x02);
				payload.add((byte) 0x00);
				payload.add((byte) 0x04);
				// Negative counts are clamped to 0, but values above 255 still wrap: 300 is sent
				// as 44.
				payload.add((byte)(Math.max(0, count)));

				CmdItem item = null;
				try {
					item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payload, 5000);
				} catch (final CmdException ex) {
					ex.printStackTrace();
					switch (ex.getType()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							break;

						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							break;

						default:
							break;
					}
					return;
				}
				if (null == item) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
				} else {
					if (item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
								}
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
					}
				}
			}
		});
	}
	
	interface BSNoticeSmsInternalListener {
		void onNoticeSms(final EnumCmdStatus status);
	}
	
	/**
	 * Same frame as modifyUnreadSms except that the second byte is 0x00 instead of 0x02.
	 */
	synchronized void noticeSms(final int count, final BSNoticeSmsInternalListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}
				ArrayList<Byte> payload = new ArrayList<Byte>();
				payload.add((byte) 0xBB);
				payload.add((byte) 0x00);
				payload.add((byte) 0x00);
				payload.add((byte) 0x04);
				payload.add((byte) (Math.max(0, count)));

				CmdItem item = null;
				try {
					item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payload, 5000);
				} catch (final CmdException ex) {
					ex.printStackTrace();
					switch (ex.getType()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							break;

						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							break;

						default:
							break;
					}
					return;
				}
				if (null == item) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
				} else {
					if (item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
								}
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * With a null listener nothing is queued or sent. The connection is checked on the calling
	 * thread before queuing, and in normal mode success is reported without sending anything.
	 */
	synchronized void exitRemoteMode(final BSExitRemoteModeListener listener) {
		if(null != listener) {
			if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
					}
				});
			} else {
				if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					});
				} else {
					executor.execute(new Runnable() {
						@Override
						public void run() {
							ArrayList<Byte> info = new ArrayList<Byte>();
							info.add((byte) 'C');
							info.add((byte) 0x02);
							info.add((byte) 0x00);
							// The mode byte is read before setDeviceModeValue runs, so the frame
							// carries the code of the mode being left; swapping these two lines
							// would send the value set by the next line instead.
							info.add(getDeviceMode().getValue());
							// The local mode becomes normal before the command is sent, so it
							// stays normal even when the send throws, times out or gets a failed
							// reply.
							setDeviceModeValue(DeviceMode.MODE_NORMAL_CMD, (byte) 0);

							CmdItem item = null;
							try {
								item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, info,
										5000);
							} catch (final CmdException ex) {
								ex.printStackTrace();
								switch (ex.getType()) {
									case EXCEPTION_TYPE_TIMEOUT:
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												if (null != listener) {
													listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
												}
											}
										});
										break;
									case EXCEPTION_TYPE_PARAMS_ERROR:
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												if (null != listener) {
													listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
												}
											}
										});
										break;
									default:
										break;
								}
								return;
							}
							if (null == item) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										// This path runs only when the listener was non-null, so
										// it is called without a check.
										listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
									}
								});
							} else if (item.isSuccess()) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
									}
								});
							} else {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
									}
								});
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * A null listener skips the whole call, including the request. The connection is checked on
	 * the calling thread, before anything is queued.
	 */
	synchronized void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener listener) {
		if(null != listener) {
			if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
					}
				});
			} else {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						ArrayList<Byte> info = new ArrayList<Byte>();
						info.add((byte) 'C');
						info.add((byte) 0x84);
						CmdItem item = null;
						try {
							item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, info, 5000);
						} catch (final CmdException ex) {
							ex.printStackTrace();
							switch (ex.getType()) {
								case EXCEPTION_TYPE_TIMEOUT:
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (null != listener) {
												listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
											}
										}
									});
									break;
								case EXCEPTION_TYPE_PARAMS_ERROR:
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (null != listener) {
												listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
											}
										}
									});
									break;
								default:
									break;
							}
							return;
						}
						if (null == item) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
								}
							});
						} else {
							if (item.isSuccess()) {
								final int step1 = item.getPayload().get(0) & 0xFF;
								final int step2 = item.getPayload().get(1) & 0xFF;
								// The reply must echo the request, 0x43 being 'C' and 0x84 the
								// query byte; any other echo, or a failed item, falls through to
								// RECV_INFO_INCORRECT.
								if (step1 == 0x43 && step2 == 0x84) {
									// Only 0x01 counts as on; any other value reports off.
									final boolean isOpen = (item.getPayload().get(2) & 0xFF) == 0x01;
									// the mode byte is read, but the reported mode is always the default one
									final int code = item.getPayload().get(3) & 0xFF;
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											BSDisconnectAlarmMode mode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
											listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isOpen, mode);
										}
									});
									return;
								}
							}
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Reads the notify characteristic directly over GATT instead of using sendCommand. Not
	 * connected, remote mode, or a missing gatt or characteristic each report null.
	 */
	synchronized void getWeChatAddress(final BSOnGetWeChatAddressListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetWeChatBleAddress(null);
						}
					});
				} else if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onGetWeChatBleAddress(null);
							}
						}
					});
				} else {
					if(null != gatt && null != notifyChar) {
						long opTime = SystemClock.elapsedRealtime();
						// Cleared before the read starts, so bytes left over from an earlier read
						// cannot end the wait below at once.
						lastCmdBytes = null;
						readMode = 1;
						boolean readResult = gatt.readCharacteristic(notifyChar);
						Logger.info("BSBandCore", "read WeChat Addr--->" + readResult);
						if (readResult) {
							// busy-wait up to 3 s for the read result
							while (true) {
								// elapsedRealtime is monotonic, so changing the wall clock neither
								// shortens nor extends the 3000 ms window. The loop spins without
								// sleeping and holds the executor thread for the whole wait.
								if (SystemClock.elapsedRealtime() - opTime < 3000) {
									if (null != lastCmdBytes) {
										break;
									}
								} else {
									break;
								}
							}
							// Reset whether or not bytes arrived, so later operations run with the
							// mode back at 0.
							readMode = 0;
							// If the read did not start, or no bytes arrived within 3000 ms, no
							// callback is posted and the listener hears nothing.
							if(null != lastCmdBytes) {
								Logger.info("BSBandCore", "--->Read WeChat " + Logger.hexString(lastCmdBytes, "WeChat Address"));
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										// The runnable reads the field when it runs on the main
										// thread, not the value logged above.
										listener.onGetWeChatBleAddress(lastCmdBytes);
									}
								});
							}
						}
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onGetWeChatBleAddress(null);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Every failure path reports (false, false); only a reply with the right echo reports true
	 * first.
	 */
	synchronized void checkWeChatSwitch(final BSOnWeChatSwitchListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onCheckWeChatSwitch(false, false);
						}
					});
				} else if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onSwitchWeChat(false, false);
							}
						}
					});
				} else {
					ArrayList<Byte> info = new ArrayList<Byte>();
					info.add((byte) '?');
					info.add((byte) 0x85);

					CmdItem item = null;
					try {
						item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, info, 5000);
					} catch (final CmdException ex) {
						ex.printStackTrace();
						switch (ex.getType()) {
							case EXCEPTION_TYPE_PARAMS_ERROR:
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (null != listener) {
											listener.onCheckWeChatSwitch(false, false);
										}
									}
								});
								break;

							case EXCEPTION_TYPE_TIMEOUT:
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (null != listener) {
											listener.onCheckWeChatSwitch(false, false);
										}
									}
								});
								break;

							default:
								break;
						}
						return;
					}
					if (null == item || !item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onCheckWeChatSwitch(false, false);
							}
						});
					} else {
						final int step1 = item.getPayload().get(0) & 0xFF;
						final int step2 = item.getPayload().get(1) & 0xFF;
						final int status = item.getPayload().get(2) & 0xFF;
						// The reply must echo '?' (0x3F) and 0x85. The first callback argument
						// tells whether it did, and the switch counts as on only when the status
						// byte is exactly 1.
						if (step1 == 0x3F && step2 == 0x85) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onCheckWeChatSwitch(true, status == 1);
								}
							});

						} else {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onCheckWeChatSwitch(false, false);
								}
							});
						}
					}
				}
			}
		});
	}
}
