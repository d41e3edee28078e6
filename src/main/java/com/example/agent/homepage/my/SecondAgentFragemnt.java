/*
 * The second-level agent list, the same screen as FirstAgentFragemnt with level 2.
 */
package com.example.agent.homepage.my;

/**
 * 二级代理商: the agents recommended by the agents the agent recommended.
 */
public class SecondAgentFragemnt extends FirstAgentFragemnt {

	@Override
	int level() {
		return 2;
	}
}
