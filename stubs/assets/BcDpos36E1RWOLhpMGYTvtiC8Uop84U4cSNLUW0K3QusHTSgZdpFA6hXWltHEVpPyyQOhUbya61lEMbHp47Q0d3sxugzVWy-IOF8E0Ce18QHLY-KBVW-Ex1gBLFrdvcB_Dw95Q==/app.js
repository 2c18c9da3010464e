// Stand-in for the portal's game script: a menu that the native Back button closes.
var menu = document.getElementById("menu");

function setMenuOpen(open) {
	menu.hidden = !open;
	gamenativeapp.setBackButtonVisible(open);
}

document.getElementById("menu-button").onclick = function () {
	setMenuOpen(true);
};

window.onbackbuttonpressed = function () {
	setMenuOpen(false);
};
