package com.baidu.location.c;

class r extends Thread {

	final q.a_2 a;

	r(final q.a_2 owner) {
		this.a = owner;
	}

	@Override
	public void run() {
		super.run();
		q.access$6000(a.h, a.g);
	}
}
