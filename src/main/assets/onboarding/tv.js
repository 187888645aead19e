// Called by the app with the store prices it knows, keyed by plan.
function setPrices(prices) {
    for (var plan in prices) {
        var price = document.getElementById('price-' + plan);
        if (price) price.textContent = prices[plan];
    }
}
