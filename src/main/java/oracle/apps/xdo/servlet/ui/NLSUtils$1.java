package oracle.apps.xdo.servlet.ui;
